package tv.panda.live.panda.activity;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import danmaku.client.DanmakuClient;
import danmaku.client.DanmakuException;

import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.biz.bean.ChatServerInfo;
import tv.panda.live.log.Logger;
import tv.panda.live.panda.message.RoomMessage;
import tv.panda.live.panda.message.RoomMessageListener;
import tv.panda.live.util.DeviceUtil;

/**
 * Base of a camera broadcast screen: the room's chat connection (the danmaku client, signed in
 * with the room's chat sign), whose messages and states go to the screen's RoomMessageListener.
 * chatServerHost is the chat server connected last.
 */
public abstract class LiveRoomActivity extends FragmentActivity implements DanmakuClient.Listener {
    protected String chatServerHost = "";
    private volatile RoomMessageListener roomListener;

    protected void initRoom() {
        DanmakuClient.getInstance().setListener(this);
    }

    protected void releaseRoom() {
        DanmakuClient.getInstance().setListener(null);
        roomListener = null;
    }

    protected void setRoomListener(RoomMessageListener listener) {
        roomListener = listener;
    }

    /** What the stream start report tells of the broadcast: its room and the app that sends it. */
    protected Map<String, String> getReportData() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("roomid", LiveSessionManager.getInstance().getRoomId());
        data.put("plat", DeviceUtil.getPlatform());
        data.put("version", DeviceUtil.getVersionName(this));
        return data;
    }

    /** Connects the chat to the server addresses of the answer, signed in with its chat sign. */
    protected void connectChat(ChatServerInfo info) {
        chatServerHost = info.getServerAddress();
        try {
            DanmakuClient.getInstance().setAuth(this, info.rid, info.appId, info.timestamp, info.sign);
            DanmakuClient.getInstance().connect(info.getAddresses());
        } catch (DanmakuException e) {
            onError(chatServerHost, e);
        }
    }

    @Override
    public void onConnected(String server) {
        RoomMessageListener listener = roomListener;
        if (listener != null) {
            listener.onConnected(server);
        }
    }

    @Override
    public void onMessage(String roomId, String text) {
        RoomMessageListener listener = roomListener;
        if (listener == null) {
            return;
        }
        try {
            final RoomMessage message = RoomMessage.parse(roomId, text);
            runOnUiThread(() -> listener.onMessage(message));
        } catch (Exception e) {
            Logger.error("LiveRoomActivity", e);
        }
    }

    @Override
    public void onClosed(String server) {
        RoomMessageListener listener = roomListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onError(String server, Throwable cause) {
        RoomMessageListener listener = roomListener;
        if (listener != null) {
            listener.onError(server, cause);
        }
    }
}
