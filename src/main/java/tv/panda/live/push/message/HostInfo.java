/*
 * Reads nick_name and rid from a host JSON object, which must not be null.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class HostInfo {
    public String nickName;
    public String rid;

    public void parse(JSONObject host) {
        nickName = host.optString("nick_name");
        rid = host.optString("rid");
    }
}
