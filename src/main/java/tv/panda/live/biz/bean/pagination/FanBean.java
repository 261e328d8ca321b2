package tv.panda.live.biz.bean.pagination;

import org.json.JSONObject;

/**
 * A fan of the anchor: who it is and its user, xing (host) and panda levels, each level with the
 * key of its icon.
 */
public class FanBean {
    public String avatar = "";
    public String nickName = "";
    public String userLevelType = "";
    public int userLevel;
    public String xingLevelType = "";
    public int xingLevel;
    public String pandaLevel = "";

    public static FanBean parse(JSONObject json) {
        FanBean bean = new FanBean();
        bean.avatar = json.optString("avatar");
        bean.nickName = json.optString("nickName");
        bean.userLevelType = json.optString("levelicon");
        bean.userLevel = json.optInt("level");
        bean.xingLevelType = json.optString("hostlevelicon");
        bean.xingLevel = json.optInt("hostlevel");
        bean.pandaLevel = json.optString("sitelevel");
        return bean;
    }
}
