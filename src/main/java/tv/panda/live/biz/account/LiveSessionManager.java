package tv.panda.live.biz.account;

import android.content.Context;

import tv.panda.live.biz.bean.room.RoomInfo;
import tv.panda.live.biz.stream.StreamApi;
import tv.panda.session.AppSession;

/**
 * The logged-in anchor as the live screens read it: who it is, its room and the room's anchor
 * card. It reads the program's session (AppSession), which the login fills.
 */
public class LiveSessionManager {
    private static final LiveSessionManager instance = new LiveSessionManager();
    private volatile String rtmpUrl = "";
    private volatile String streamKey = "";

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
        room.id = getRoomId();
        room.hostName = user.nickName;
        room.rtmpUrl = rtmpUrl;
        room.streamKey = streamKey;
        return room;
    }

    public boolean isLoggedIn() {
        return AppSession.getInstance().isLoggedIn();
    }

    public interface RtmpAddressCallback {
        void onSuccess(String rtmpServerAddress, String rtmpSignature, String expireTime);

        void onFailure(String errorCode, String message);
    }

    /** Asks the stream server for the room's RTMP address and a stream key, which getRoomInfo then holds. */
    public void getRtmpAddress(Context context, String tag, final RtmpAddressCallback callback) {
        StreamApi.getInstance().getRtmpAddress(context, tag, new StreamApi.RtmpCallback() {
            @Override
            public void onSuccess(String url, String key) {
                rtmpUrl = url;
                streamKey = key;
                callback.onSuccess(url, key, "");
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                callback.onFailure(errno, errmsg);
            }
        });
    }

    /** Whether the anchor may choose the broadcast engine: an anchor whose account has a vertical-live id. */
    public boolean hasVersionOptions() {
        return !AppSession.getInstance().getUserInfo().xid.isEmpty();
    }

    /** Whether the camera screen offers the red envelope: it runs on the xy room's luck calls, so the account needs its vertical-live id. */
    public boolean isHongbaoEnabled() {
        return hasVersionOptions();
    }
}
