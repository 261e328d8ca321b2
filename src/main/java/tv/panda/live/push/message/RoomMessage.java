/*
 * Parses a room event: XYMessage reads sender, to and type, then action, special, head, room
 * order, level icon and enter come from the nested "data" object.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class RoomMessage extends XYMessage {

    public String action;
    public String special;
    public String head;
    public long roomOrder;
    public String levelIcon;
    public String reserved;
    public String enter;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // Without "data", all these fields stay null or 0 while the sender fields are still set.
        if (data != null) {
            action = data.optString("action");
            special = data.optString("special");
            head = data.optString("head");
            roomOrder = data.optLong("room_order");
            levelIcon = data.optString("level_icon");
            // The explicit "" fallback matches optString's own default, so a missing "enter"
            // yields an empty string, never null, once "data" is present.
            enter = data.optString("enter", "");
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", RoomMessage{" +
                "action='" + action + '\'' +
                ", special='" + special + '\'' +
                ", head='" + head + '\'' +
                ", room_order=" + roomOrder +
                ", level_icon=" + levelIcon +
                ", enter=" + enter +
                '}';
    }
}
