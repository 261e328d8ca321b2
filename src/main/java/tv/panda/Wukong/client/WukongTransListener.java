/*
 * Bridges connection events from the client layer to the app: connection up and down go to a
 * ConnectionCallback, result reports go to a ResultCallback, and received packets go to a
 * CommonMessageHandler. Each target is held through a weak reference, so a collected or unset
 * target makes the event get dropped.
 */
package tv.panda.Wukong.client;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.panda.client.ClientListener;
import tv.panda.thread.result.ResultCallback;
import tv.panda.thread.result.ResultInfo;
import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.agent.ConnectionCallback;
import tv.panda.util.Logger;
import tv.panda.Wukong.protocol.packet.WKPacket;

/**
 * 长连接监听
 */
public class WukongTransListener implements ClientListener, ResultCallback {
    // 消息回调
    private WeakReference dataListener;
    private WeakReference callback;
    private WeakReference statusListener;
    // 上下文
    private Context context;

    /**
     * The context is kept strongly and handed to the data handler with each packet.
     */
    public WukongTransListener(Context context) {
        this.context = context;
    }

    /**
     * Send results are ignored.
     */
    @Override
    public void onSendResult(Object source, int type) {
    }

    @Override
    public void onConnectionEstablished() {
        if (this.callback != null) {
            ConnectionCallback cb = (ConnectionCallback) callback.get();
            if (cb != null)
                cb.onConnected();
        }
    }

    @Override
    public void onConnectionLost(Throwable t) {
        if (this.callback != null) {
            ConnectionCallback cb = (ConnectionCallback) callback.get();
            if (cb != null)
                cb.onConnectionLost(t);
        }
    }

    @Override
    public void onDataReceived(List packets) {
        // 得到外部handler
        CommonMessageHandler audienceHandler = this.dataListener == null ? null : (CommonMessageHandler) this.dataListener.get();

        // [1]没有handler
        if (audienceHandler == null) {
            // Without a live handler the whole batch is dropped, not queued.
            Logger.log("PandaSocket", "WKTransClientListener.onDataReceived | Invalid outer handler");
        }
        // [2]handler有效
        else {
            // 逐个处理包
            for (Object item : packets) {

                // Items that are not WKPacket instances are skipped silently.
                if (item instanceof WKPacket) {
                    // [1]转换包
                    WKPacket packet = (WKPacket) item;
                    // 输出消息
                    try {
                        // Logging is wrapped because reading the body can throw, for example when
                        // it is null; that case is logged as no body.
                        Logger.log("PandaSocket", "WKTransListener.onDataReceived | body >>> " + packet.getPacketBody().toString());
                    } catch (Exception e) {
                        Logger.log("PandaSocket", "WKTransListener.onDataReceived | no body");
                    }
                    // [2]处理包
                    if (packet.op == 7) {
                        // Only operation code 7 reaches the handler; a handler exception is logged
                        // per packet, so the remaining packets are still processed.
                        try {
                            // 交给外部handler处理
                            audienceHandler.handle(context, packet);
                        } catch (Exception exception) {
                            Logger.log("PandaSocket", "WKTransClientListener.onDataReceived | handle exception > " + exception.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResult(ResultInfo resultinfo) {
        // Forwards status results only while the registered ResultCallback is still reachable.
        if (statusListener != null) {
            ResultCallback cb = (ResultCallback) statusListener.get();
            if (cb != null) {
                cb.onResult(resultinfo);
            }
        }
    }

    public void setStatusListener(ResultCallback inListener) {
        // Each setter replaces the previous target; passing null produces a reference whose get
        // returns null, which disables that event.
        statusListener = new WeakReference<>(inListener);
    }

    /**
     * 设置外部的消息回调
     *
     * @param inListener
     */
    public void setDataListener(CommonMessageHandler inListener) {
        dataListener = new WeakReference<>(inListener);
    }

    public void setCallback(ConnectionCallback callback) {
        this.callback = new WeakReference<>(callback);
    }
}
