package danmaku.client;

import java.util.List;

import tv.panda.Wukong.protocol.WukongProtocol;
import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.client.ClientListener;
import tv.panda.client.ClientManager;

/**
 * Stand-in for the maker's danmaku (room chat) client, which no registry serves. It has no socket
 * stack of its own: it runs the app's long connection (tv.panda.client, Wukong protocol) against
 * the chat server addresses it is given, signed in with the session cookie, and hands each
 * message (a JSON text) and each connection change to its listener.
 */
public class DanmakuClient {
    private static final DanmakuClient instance = new DanmakuClient();
    private ClientManager client;
    private String cookie = "";
    private volatile String serverAddress = "";
    private volatile Listener listener;

    public interface Listener {
        void onConnected(String server);

        void onMessage(String server, String message);

        void onClosed(String server);

        void onError(String server, Throwable cause);
    }

    /** The chat server addresses given to connect, kept in place of those of the dispatch. */
    private static final class ChatProtocol extends WukongProtocol {
        private final String[] addresses;

        ChatProtocol(String[] addresses) {
            this.addresses = addresses;
        }

        @Override
        public synchronized String[] getKeys() {
            return addresses;
        }
    }

    public static DanmakuClient getInstance() {
        return instance;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie == null ? "" : cookie;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Connects to the first of the addresses that answers; a former connection is closed. */
    public synchronized void connect(String[] addresses) throws DanmakuException {
        if (addresses == null || addresses.length == 0) {
            throw new DanmakuException("1", "no chat server address");
        }
        disconnect();
        serverAddress = addresses[0];
        client = new ClientManager(176, new ChatProtocol(addresses));
        client.setProperty("prop_panda_id", "danmaku");
        client.setCookie(cookie);
        client.setListener(new ClientListener() {
            @Override
            public void onConnectionEstablished() {
                Listener current = listener;
                if (current != null) {
                    current.onConnected(serverAddress);
                }
            }

            @Override
            public void onConnectionLost(Throwable cause) {
                Listener current = listener;
                if (current != null) {
                    current.onError(serverAddress, new DanmakuConnectException(cause));
                    current.onClosed(serverAddress);
                }
            }

            @Override
            public void onDataReceived(List packets) {
                Listener current = listener;
                for (Object item : packets) {
                    if (current != null && item instanceof WKPacket && ((WKPacket) item).op == 7) {
                        current.onMessage(serverAddress, ((WKPacket) item).getPacketBody().getBody());
                    }
                }
            }

            @Override
            public void onSendResult(Object data, int result) {
            }
        });
        client.start();
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.shutdown();
            client = null;
        }
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
