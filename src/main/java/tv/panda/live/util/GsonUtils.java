/*
 * Shares one Gson instance, which is thread-safe. The Type parameter lets callers parse generic
 * types such as lists.
 */
package tv.panda.live.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** One Gson for the app's JSON. */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
