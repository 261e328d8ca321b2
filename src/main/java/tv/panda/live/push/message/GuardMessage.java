/*
 * Reads a top-level xid and hands the optional "user", "host" and "guard" objects to UserInfo,
 * HostInfo and GuardInfo, without calling super.parse.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class GuardMessage extends BaseMessage {
    public String xid;
    public UserInfo user;
    public HostInfo host;
    public GuardInfo guard;

    @Override
    public void parse(JSONObject jsonObject) {
        xid = jsonObject.optString("xid");
        JSONObject jsonTmp = jsonObject.optJSONObject("user");
        // user, host and guard each stay null when their key is missing or not an object.
        if (jsonTmp != null) {
            user = new UserInfo();
            user.parse(jsonTmp);
        }

        jsonTmp = jsonObject.optJSONObject("host");
        if (jsonTmp != null) {
            host = new HostInfo();
            host.parse(jsonTmp);
        }

        jsonTmp = jsonObject.optJSONObject("guard");
        if (jsonTmp != null) {
            guard = new GuardInfo();
            guard.parse(jsonTmp);
        }

    }
}
