package kd.push;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.panda.PandaSocket.panda.PropertyReporter;
import tv.panda.Wukong.protocol.WKCodec;
import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.client.ClientListener;
import tv.panda.client.ClientManager;
import tv.panda.push.model.data.PushMessage;

/**
 * A room's chat channel: one Wukong long connection (tv.panda.client) straight to the chat servers
 * the room's chat info names, signed in with that info's sign as its key and the user's rid as its
 * token. A business message (op 7) is {"topic": ..., "body": {...}}; the callback gets each body's
 * text under its topic.
 */
public class KDPushManagerX {
    private static final int WUKONG_VERSION = 176;
    private static final int OP_MESSAGE = 7;
    private static KDPushManagerX instance;

    private ClientManager client;
    /** The client holds its listener weakly. */
    private ClientListener listener;

    public static synchronized KDPushManagerX getInstance() {
        if (instance == null) {
            instance = new KDPushManagerX();
        }
        return instance;
    }

    /** Connects to the first of addrs ("host:port") that answers; a running channel is stopped first. */
    public synchronized void start(Context context, String rid, String appid, String[] addrs, String ts, String sign,
                                   String authtype, PushCallbackX callback) {
        stop();
        client = new ClientManager(WUKONG_VERSION, new ChatProtocol(addrs));
        client.setProperty("prop_panda_id", rid);
        listener = new Listener(client, callback);
        client.setListener(listener);
        client.setCookie(sign);
        client.start();
    }

    public synchronized void stop() {
        if (client != null) {
            client.shutdown();
            client = null;
            listener = null;
        }
    }

    /** Wukong frames to the given addresses, with no dispatch request. */
    private static final class ChatProtocol extends PropertyReporter {
        private final String[] addrs;

        ChatProtocol(String[] addrs) {
            super(null, WKCodec.class);
            this.addrs = addrs == null ? new String[0] : addrs;
        }

        @Override
        public String getKey() {
            return null;
        }

        @Override
        public String[] getKeys() {
            return addrs;
        }
    }

    private static final class Listener implements ClientListener {
        private final ClientManager client;
        private final PushCallbackX callback;

        Listener(ClientManager client, PushCallbackX callback) {
            this.client = client;
            this.callback = callback;
        }

        private String server() {
            return String.valueOf(client.getSocketAddress());
        }

        @Override
        public void onConnectionEstablished() {
            callback.connectionEstablished(server());
        }

        @Override
        public void onConnectionLost(Throwable cause) {
            callback.connectionLost(server(), cause);
        }

        @Override
        public void onDataReceived(List packets) {
            Map<String, List<PushMessage>> byTopic = new LinkedHashMap<>();
            for (Object each : packets) {
                if (!(each instanceof WKPacket) || ((WKPacket) each).op != OP_MESSAGE || ((WKPacket) each).getPacketBody() == null) {
                    continue;
                }
                try {
                    JSONObject message = new JSONObject(((WKPacket) each).getPacketBody().getBody());
                    String topic = message.optString("topic");
                    if (!byTopic.containsKey(topic)) {
                        byTopic.put(topic, new ArrayList<PushMessage>());
                    }
                    byTopic.get(topic).add(new PushMessage(String.valueOf(message.opt("body"))));
                } catch (Exception e) {
                    // not a business message
                }
            }
            for (Map.Entry<String, List<PushMessage>> entry : byTopic.entrySet()) {
                callback.messageArrived(entry.getKey(), entry.getValue());
            }
        }

        @Override
        public void onSendResult(Object data, int result) {
        }
    }
}
