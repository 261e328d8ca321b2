/*
 * Typed JSON lookups that return the caller's default instead of throwing when the key is missing,
 * the value can't be converted, or json is null.
 */
package tv.panda.util;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * Unlike optInt, the fallback is chosen by the caller; a string value such as "12" still
     * converts to 12.
     */
    public static int optInt(JSONObject json, String key, int defoult) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return defoult;
        }
    }

    public static String optString(JSONObject json, String key, String defoult) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return defoult;
        }
    }

    public static long optLong(JSONObject json, String key, long defoult) {
        try {
            return json.getLong(key);
        } catch (Exception e) {
            return defoult;
        }
    }
}
