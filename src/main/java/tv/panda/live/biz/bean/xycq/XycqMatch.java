/*
 * Parses a match record with an xid, a host and a player from JSON. Host and Player have the same
 * fields and are filled from the same keys, one block each.
 */
package tv.panda.live.biz.bean.xycq;

import org.json.JSONObject;

public class XycqMatch {
    public String xid;
    public Host host;
    public Player player;

    /**
     * Returns true only when both the host and the player objects are present; xid is overwritten
     * even when it returns false, while host and player are then left as they were.
     */
    public boolean parse(JSONObject obj) {
        boolean ret = false;
        if (obj != null) {
            xid = obj.optString("xid");
            JSONObject objHost = obj.optJSONObject("host");
            JSONObject objPlayer = obj.optJSONObject("player");
            if (objHost != null && objPlayer != null) {
                host = new Host();
                player = new Player();

                host.rid = objHost.optString("rid");
                host.nickName = objHost.optString("nickName");
                host.avatar = objHost.optString("avatar");
                // A missing or non-numeric pick or ret becomes -1, which keeps it apart from a
                // real 0; userlevel falls back to 0.
                host.pick = objHost.optInt("pick", -1);
                host.ret = objHost.optInt("ret", -1);
                // Keys mix case (nickName, userName, levelicon, userlevel) and JSON lookups are
                // case-sensitive, so they must match the payload exactly.
                host.levelIcon = objHost.optString("levelicon");
                host.userLevel = objHost.optInt("userlevel", 0);
                host.userName = objHost.optString("userName");

                player.rid = objPlayer.optString("rid");
                player.nickName = objPlayer.optString("nickName");
                player.avatar = objPlayer.optString("avatar");
                player.pick = objPlayer.optInt("pick", -1);
                player.ret = objPlayer.optInt("ret", -1);
                player.levelIcon = objPlayer.optString("levelicon");
                player.userLevel = objPlayer.optInt("userlevel", 0);
                player.userName = objPlayer.optString("userName");
                ret = true;
            }
        }

        return ret;
    }

    public class Host {
        public String rid;
        public String nickName;
        public String avatar;
        public int pick;
        public int userLevel;
        public int ret;
        public String levelIcon;
        public String userName;
    }


    public class Player {
        public String rid;
        public String nickName;
        public String avatar;
        public int pick;
        public int ret;
        public String levelIcon;
        public int userLevel;
        public String userName;
    }
}
