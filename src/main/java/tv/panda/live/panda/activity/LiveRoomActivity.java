package tv.panda.live.panda.activity;

import android.support.v4.app.FragmentActivity;

import danmaku.client.DanmakuClient;
import danmaku.client.DanmakuException;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ChatServerInfo;
import tv.panda.live.log.Logger;
import tv.panda.live.panda.message.RoomMessage;
import tv.panda.live.panda.message.RoomMessageListener;

/**
 * Base of a camera broadcast screen: the room's chat connection (the danmaku client, signed in
 * with the session's cookies), whose messages and states go to the screen's RoomMessageListener.
 * chatServerHost is the chat server connected last.
 */
public abstract class LiveRoomActivity extends FragmentActivity implements DanmakuClient.Listener {
    protected String chatServerHost = "";
    private volatile RoomMessageListener roomListener;

    protected void initRoom() {
        DanmakuClient client = DanmakuClient.getInstance();
        client.setCookie(PandaBiz.getCookies(getApplicationContext()));
        client.setListener(this);
    }

    protected void releaseRoom() {
        DanmakuClient.getInstance().setListener(null);
        roomListener = null;
    }

    protected void setRoomListener(RoomMessageListener listener) {
        roomListener = listener;
    }

    /** Connects the chat to the server addresses of the answer. */
    protected void connectChat(ChatServerInfo info) {
        chatServerHost = info.getServerAddress();
        try {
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
    public void onMessage(String server, String text) {
        RoomMessageListener listener = roomListener;
        if (listener == null) {
            return;
        }
        try {
            final RoomMessage message = RoomMessage.parse(text);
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
