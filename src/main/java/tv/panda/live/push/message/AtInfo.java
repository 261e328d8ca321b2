/*
 * Reads rid and nick from the nested "at" object of the parent JSON it is given; without that
 * object, both fields keep their earlier values.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class AtInfo {
    public String rid;
    public String nick;

    public void parse(JSONObject data) {
        JSONObject object = data.optJSONObject("at");
        if (object == null) {
            return;
        }
        rid = object.optString("rid");
        nick = object.optString("nick");
    }
}
