/*
 * Reads type, room_icon and month from a guard JSON object; the argument must not be null.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class GuardInfo {
    public String type;
    public String roomIcon;
    public int month;

    public void parse(JSONObject guard) {
        type = guard.optString("type");
        roomIcon = guard.optString("room_icon");
        month = guard.optInt("month");
    }
}
