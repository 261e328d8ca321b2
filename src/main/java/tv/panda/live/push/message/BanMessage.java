/*
 * Reads xid, nickName and reason straight from the top level of the message JSON, not from "data";
 * a null argument leaves all three null, since super.parse does nothing.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class BanMessage extends BaseMessage {

    public String xid;
    public String nickName;
    public String reason;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            xid = jsonObject.optString("xid");
            nickName = jsonObject.optString("nickName");
            reason = jsonObject.optString("reason");
        }
    }
}
