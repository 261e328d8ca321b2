package tv.panda.live.push.message;

import org.json.JSONObject;

public class HostInfo {
    public String nickName;

    /**
     * A missing nick_name gives an empty string rather than null.
     */
    public void parse(JSONObject host) {
        nickName = host.optString("nick_name");
    }
}
