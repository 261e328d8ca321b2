/*
 * Parses a JSON message into a numeric level and a list of power names, returning false only when
 * the text is not valid JSON.
 */
package tv.panda.live.biz.bean.gift;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.log.Logger;

public class Permission {

    private static final String TAG = Permission.class.getSimpleName();

    public int level;

    public ArrayList<String> powers;

    public boolean parse(String message) {
        boolean result = true;
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            Logger.warn(TAG, e.getLocalizedMessage());
            return false;
        }
        // optInt yields 0 when lv is missing or not numeric.
        level = json.optInt("lv");

        JSONArray jsonArrayPower = json.optJSONArray("power");
        // Without a power array, powers keeps its prior value, which is null on a new instance;
        // with one, a fresh list is built that drops empty entries.
        if (jsonArrayPower != null) {
            powers = new ArrayList<>();
            for (int i = 0; i < jsonArrayPower.length(); i++) {
                String power = jsonArrayPower.optString(i);
                if (!TextUtils.isEmpty(power)) {
                    powers.add(power);
                }
            }
        }
        return result;
    }
}
