package danmaku.client;

import android.content.Context;

import java.util.List;

import kd.push.KDPushManagerX;
import kd.push.PushCallbackX;
import tv.panda.push.model.data.PushMessage;

/**
 * Stand-in for the maker's danmaku (room chat) client, which no registry serves. It has no socket
 * stack of its own: it hands on to the app's chat client (KDPushManagerX on the app's long
 * connection), signed in with the room's chat sign, against the chat server addresses it is given.
 * Each message (the topic is "roomid/appid") and each connection change goes to its listener.
 */
public class DanmakuClient implements PushCallbackX {
    private static final DanmakuClient instance = new DanmakuClient();
    private Context context;
    private String rid = "";
    private String appId = "";
    private String timestamp = "";
    private String sign = "";
    private volatile String serverAddress = "";
    private volatile Listener listener;

    public interface Listener {
        void onConnected(String server);

        void onMessage(String roomId, String message);

        void onClosed(String server);

        void onError(String server, Throwable cause);
    }

    public static DanmakuClient getInstance() {
        return instance;
    }

    /** The room's chat sign, which connect signs in with. */
    public void setAuth(Context context, String rid, String appId, String timestamp, String sign) {
        this.context = context.getApplicationContext();
        this.rid = rid;
        this.appId = appId;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Connects to the first of the addresses that answers; a former connection is closed. */
    public synchronized void connect(String[] addresses) throws DanmakuException {
        if (addresses == null || addresses.length == 0) {
            throw new DanmakuException("1", "no chat server address");
        }
        if (sign.isEmpty()) {
            throw new DanmakuException("2", "no chat sign");
        }
        serverAddress = addresses[0];
        KDPushManagerX.getInstance().start(context, rid, appId, addresses, timestamp, sign, "4", this);
    }

    public synchronized void disconnect() {
        KDPushManagerX.getInstance().stop();
    }

    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public void connectionEstablished(String server) {
        Listener current = listener;
        if (current != null) {
            current.onConnected(serverAddress);
        }
    }

    @Override
    public void connectionLost(String server, Throwable cause) {
        Listener current = listener;
        if (current != null) {
            current.onError(serverAddress, new DanmakuConnectException(cause));
            current.onClosed(serverAddress);
        }
    }

    @Override
    public void messageArrived(String topic, List<PushMessage> messages) {
        Listener current = listener;
        String roomId = topic.contains("/") ? topic.substring(0, topic.indexOf('/')) : topic;
        for (PushMessage message : messages) {
            if (current != null) {
                current.onMessage(roomId, message.getBody());
            }
        }
    }
}
