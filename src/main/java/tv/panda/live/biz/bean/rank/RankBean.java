package tv.panda.live.biz.bean.rank;

import org.json.JSONObject;

/**
 * A row of a room's gift rank: the sender, the star value the sender gave, the sender's level
 * (icon key and number) and guard badge key.
 */
public class RankBean {
    public String userId = "";
    public String avatar = "";
    public String nickName = "";
    public long starValue;
    public String level = "";
    public int levelType;
    public String guardType = "";

    public static RankBean parse(JSONObject json) {
        RankBean bean = new RankBean();
        bean.userId = json.optString("rid");
        bean.avatar = json.optString("avatar");
        bean.nickName = json.optString("nickName");
        bean.starValue = json.optLong("starval");
        bean.level = json.optString("levelicon");
        bean.levelType = json.optInt("level");
        bean.guardType = json.optString("guard");
        return bean;
    }
}
