/*
 * Parses a user record: XYMessage reads sender, to and type, then identity and level fields come
 * from the top level, and role level and name from an optional "role" object.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

/**
 * 连麦申请者信息类
 */
public class RequestUser extends XYMessage {
    public String xid;
    public String rid;
    public String nickName;
    public int userLevel;
    public String userLevelIcon;
    public String userGuardIcon;
    public int roleLevel;
    public String roleName;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        xid = jsonObject.optString("xid");
        rid = jsonObject.optString("rid");
        nickName = jsonObject.optString("nickName");
        // These keys are all lower case, such as "userlevel" and "userlevelicon", while "nickName"
        // is camel case.
        userLevel = jsonObject.optInt("userlevel");
        userLevelIcon = jsonObject.optString("userlevelicon");
        userGuardIcon = jsonObject.optString("userguardicon");

        JSONObject roleObj = jsonObject.optJSONObject("role");
        // Without a "role" object, roleLevel and roleName are not touched, so on a fresh instance
        // they stay 0 and null, and on a reused one they keep earlier values.
        if (roleObj != null) {
            roleLevel = roleObj.optInt("lv");
            roleName = roleObj.optString("name");
        }
    }

    @Override
    public String toString() {
        return "XYCQRequestCQUser{" +
                "xid='" + xid + '\'' +
                ", rid='" + rid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userlevel=" + userLevel +
                "', userlevelicon='" + userLevelIcon +
                "', userguardicon='" + userGuardIcon +
                // role
                "'Role{" +
                ", lv=" + roleLevel +
                "', name" + roleName +
                "}" +
                '}';
    }
}
