package tv.panda.live.biz.account;

import tv.panda.live.biz.bean.room.RoomInfo;
import tv.panda.session.AppSession;

/**
 * The logged-in anchor as the live screens read it: who it is, its room and the room's anchor
 * card. It reads the program's session (AppSession), which the login fills.
 */
public class LiveSessionManager {
    private static final LiveSessionManager instance = new LiveSessionManager();

    public static LiveSessionManager getInstance() {
        return instance;
    }

    public static class UserInfo {
        public String userId = "";
    }

    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.userId = AppSession.getInstance().getUserInfo().rid;
        return info;
    }

    public String getRoomId() {
        return AppSession.getInstance().getRoomId();
    }

    public RoomInfo getRoomInfo() {
        AppSession.UserInfo user = AppSession.getInstance().getUserInfo();
        RoomInfo room = new RoomInfo();
        room.nickName = user.nickName;
        room.avatar = user.avatar;
        return room;
    }

    /** Whether the anchor may choose the broadcast engine: an anchor whose account has a vertical-live id. */
    public boolean hasVersionOptions() {
        return !AppSession.getInstance().getUserInfo().xid.isEmpty();
    }
}
