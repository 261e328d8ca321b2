package tv.panda.live.wukong;

import android.content.Context;

import org.json.JSONObject;

import tv.panda.Wukong.client.WukongWrapper;
import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.agent.ConnectionCallback;
import tv.panda.live.log.Logger;
import tv.panda.live.panda.danmu.DanmuManager;

/**
 * The room's danmu connection: a Wukong long connection signed in with the anchor's cookies (the
 * dispatch gives the server address). Its messages and connection changes go to DanmuManager.
 */
public class DanmuClient implements CommonMessageHandler, ConnectionCallback {
    private final WukongWrapper wrapper = new WukongWrapper();
    private String rid = "";

    public void connect(Context context, String rid, String cookies) {
        this.rid = rid;
        wrapper.init(context, this, this, null);
        wrapper.updateCookieGracefully(cookies);
        DanmuManager.getInstance().attach(this);
        wrapper.start();
    }

    /** Starts the connection again if it was stopped. */
    public void start() {
        wrapper.start();
    }

    /** A new connection, after a new dispatch of the server address. */
    public void restart() {
        wrapper.stop();
        wrapper.start();
    }

    public void close() {
        DanmuManager.getInstance().detach(this);
        wrapper.stop();
    }

    @Override
    public void handle(Context context, Object message) {
        if (message instanceof WKPacket) {
            try {
                DanmuManager.getInstance().onMessage(new JSONObject(((WKPacket) message).getPacketBody().getBody()));
            } catch (Exception e) {
                Logger.error("DanmuClient", e);
            }
        }
    }

    @Override
    public void onConnected() {
        DanmuManager.getInstance().onConnected(rid);
    }

    @Override
    public void onConnectionLost(Throwable cause) {
        DanmuManager.getInstance().onConnectionLost(rid, cause);
    }
}
