/*
 * Reads one ranked user entry from JSON into public fields and prints all of them in toString.
 */
package tv.panda.live.biz.bean.xycq;

import org.json.JSONObject;

//**********************************
// Item information:
// Includes username, usericon, and
// the score that user gets to ranking list
//**********************************
public class XycqUser {
    public String xid;
    public String rid;
    public String nickName;
    public String avatar;
    public int userLevel;
    public String userLevelIcon;
    public int score;
    public int rank;

    /**
     * Returns false only for a null obj; any other object succeeds, with missing keys left as
     * empty strings or zero.
     */
    public boolean parse(JSONObject obj) {
        boolean ret;
        if (null == obj) {
            ret = false;
        } else {
            this.xid = obj.optString("xid");
            this.rid = obj.optString("rid");
            this.nickName = obj.optString("nickName");
            this.avatar = obj.optString("avatar");
            this.userLevel = obj.optInt("userlevel");
            // The level icon may arrive under userlevelicon or under levelicon; userlevelicon wins
            // when both exist, and with neither the field is set to the empty string rather than
            // null.
            if (obj.has("userlevelicon")) {
                this.userLevelIcon = obj.optString("userlevelicon");
            } else if (obj.has("levelicon")) {
                this.userLevelIcon = obj.optString("levelicon");
            } else {
                this.userLevelIcon = "";
            }
            this.score = obj.optInt("score");
            this.rank = obj.optInt("rank");

            ret = true;
        }

        return ret;
    }

    @Override
    public String toString() {
        return "XYCQUser{" +
                "xid='" + xid + '\'' +
                ", rid='" + rid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userlevel=" + userLevel +
                ", userlevelicon='" + userLevelIcon + '\'' +
                ", score=" + score +
                ", rank=" + rank +
                '}';
    }
}
