package tv.panda.live.biz.bean.xingyan;

import org.json.JSONObject;

/**
 * A user in the room: role (15 is a room manager), guard badge key, user level (icon key and
 * number), panda level, the icon of a lit-up badge and the order of the room's avatar strip.
 */
public class RoomUserBean {
    public String rid = "";
    public String avatar = "";
    public String nickName = "";
    public int role;
    public String badge = "";
    public String level = "";
    public int levelType;
    public int userLevel;
    public String badgeIcon = "";
    public long roomOrder;

    public static RoomUserBean parse(JSONObject json) {
        RoomUserBean bean = new RoomUserBean();
        bean.rid = json.optString("rid");
        bean.avatar = json.optString("avatar");
        bean.nickName = json.optString("nickName");
        bean.role = json.optInt("role");
        bean.badge = json.optString("badge");
        bean.level = json.optString("levelicon");
        bean.levelType = json.optInt("level");
        bean.userLevel = json.optInt("sitelevel");
        bean.badgeIcon = json.optString("badgeicon");
        return bean;
    }
}
