/*
 * Reads a user's rid, level, icons and nick from a JSON object that must not be null; the key
 * styles are mixed, such as "levelicon" beside "nick_name".
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class UserInfo {
    public String rid;
    public int level;
    public String levelIcon;
    public String nickName;
    public String sectionIcon;
    public String sectionIconV2;

    public void parse(JSONObject jsonObject) {
        rid = jsonObject.optString("rid");
        level = jsonObject.optInt("level");
        levelIcon = jsonObject.optString("levelicon");
        nickName = jsonObject.optString("nick_name");
        sectionIcon = jsonObject.optString("section_icon");
        sectionIconV2 = jsonObject.optString("section_icon_v2");

    }
}
