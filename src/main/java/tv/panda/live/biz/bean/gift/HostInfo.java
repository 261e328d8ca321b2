/*
 * Fills a host's profile from the hostinfo object of a JSON reply, accepting it only when both its
 * rid and xid values pass PandaBiz.isValidId, and reports whether it did.
 */
package tv.panda.live.biz.bean.gift;

import org.json.JSONObject;

import tv.panda.live.biz.PandaBiz;

public class HostInfo {

    public String nickname = "";
    public String avatar = "";
    public String userId = "";
    public String roomId;
    public String gender = "";
    public String signature = "";
    public String starValue = "";

    public boolean parse(JSONObject json) {
        boolean result = false;
        JSONObject hostinfo = json.optJSONObject("hostinfo");
        if (hostinfo != null) {
            // roomId is stored before the check, so a rejected reply still leaves its rid here
            // while the other fields keep their prior values.
            roomId = hostinfo.optString("rid");
            if (PandaBiz.isValidId(roomId)) {
                userId = hostinfo.optString("xid");

                if (PandaBiz.isValidId(userId)) {
                    nickname = hostinfo.optString("nickName");
                    avatar = hostinfo.optString("avatar");
                    gender = hostinfo.optString("gender");
                    signature = hostinfo.optString("signature");
                    starValue = hostinfo.optString("starval");
                    result = true;
                }
            }
        }
        return result;
    }
}
