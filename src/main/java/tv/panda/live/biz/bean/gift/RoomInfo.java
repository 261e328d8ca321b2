/*
 * Reads a room's details from the roominfo object of a JSON reply, filling the fields only when
 * that object carries a non-empty xid, and reports whether it did.
 */
package tv.panda.live.biz.bean.gift;

import android.text.TextUtils;

import org.json.JSONObject;

public class RoomInfo {

    public String userId;
    public String name;
    public String notice;
    public String photo;
    public String playStatus;
    public String status;
    public String lockReason;
    public int personNum;
    public int level;
    public int levelMin;
    public int levelMax;
    public int exp;
    public String shareUrl;
    public String levelIcon;

    public boolean parse(JSONObject json) {
        boolean flag = false;
        JSONObject obj = json.optJSONObject("roominfo");
        if (obj != null) {
            userId = obj.optString("xid");
            // userId is set before this test, so a missing xid leaves it as the empty string that
            // optString returns, with every other field unchanged.
            if (!TextUtils.isEmpty(userId)) {
                name = obj.optString("name");
                notice = obj.optString("notice");
                photo = obj.optString("photo");
                playStatus = obj.optString("playstatus");
                status = obj.optString("status");
                lockReason = obj.optString("lock_reason");
                // Missing numeric keys read as 0 through optInt, and missing text keys read as
                // empty strings.
                personNum = obj.optInt("personnum");
                level = obj.optInt("level");
                exp = obj.optInt("exp");
                levelMin = obj.optInt("levelmin");
                levelMax = obj.optInt("levelmax");
                shareUrl = obj.optString("shareurl");
                levelIcon = obj.optString("levelicon");
                flag = true;
            }
        }

        return flag;
    }
}
