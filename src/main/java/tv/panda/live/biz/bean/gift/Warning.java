/*
 * Parses a warning message into the warned user's nickname, a numeric warning value and a reason,
 * returning false only for text that is not valid JSON.
 */
package tv.panda.live.biz.bean.gift;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.log.Logger;

public class Warning {

    public String nickName;
    public int warning;
    public String reason;
    private final String TAG = Warning.class.getSimpleName();

    public boolean parse(String msg) {
        boolean result = false;
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
        // Any valid JSON object counts as success, even when all three keys are absent, in which
        // case warning is 0 and both strings are empty.
        if (json != null) {
            warning = json.optInt("warning");
            nickName = json.optString("nickName");
            reason = json.optString("reason");
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        return "XYWarning{" + "nickName='" + nickName + '\''
                + ", warning=" + warning + ", reason='" + reason
                + '\'' + '}';
    }
}
