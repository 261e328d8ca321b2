package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the long-connection servers: the PS and the Wukong protocol over TCP on
 * WebServer.address(), each on a port of its own, which the dispatch answers on
 * sock.gate.live.example name. PS frames are [4 command][8 id][1 flags, bit 0 = wants an ack]
 * [4 length][body]; Wukong frames [4 length of the rest][2 version][2 op][body]. State: the
 * sessions a login gives (cookie to rid, or the login servers' SESSION cookie to its account's),
 * every connection (user, device, session number, what it sent, what it acked, its last status
 * report) and the rooms: the connections signed in as one rid.
 */
public final class SocketServer {
    public static final int HANDSHAKE = 0x80000001;
    public static final int PING = 0x80000003;
    public static final int STATUS = 0x80000005;
    public static final int ACK = Integer.MIN_VALUE;
    public static final int CHAT = 1000;
    public static final int CHAT_SEND = 1001;
    public static final int WK_AUTH = 1;
    public static final int WK_AUTH_REPLY = 2;
    public static final int WK_PING = 3;
    public static final int WK_PONG = 4;
    public static final int WK_MESSAGE = 7;

    /** Login sessions: cookie to rid. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    public static final List<Conn> connections = new CopyOnWriteArrayList<>();
    /** Rooms by rid; the PS and the Wukong connections of a user share one. */
    public static final Map<String, Set<Conn>> rooms = new ConcurrentHashMap<>();
    /** The heartbeat the dispatch answers ask for, in seconds. */
    public static volatile int pingSeconds = 30;

    private static SocketServer instance;
    private final ServerSocket ps;
    private final ServerSocket wk;

    /** One frame a client sent: for Wukong, command is the op and id is 0. */
    public static final class Frame {
        public final int command;
        public final long id;
        public final boolean needAck;
        public final String body;

        Frame(int command, long id, boolean needAck, String body) {
            this.command = command;
            this.id = id;
            this.needAck = needAck;
            this.body = body;
        }
    }

    /** One client connection. */
    public static final class Conn {
        public final boolean wukong;
        public final short session;
        public volatile String rid = null;
        public volatile String device = "";
        public volatile JSONObject status;
        public final List<Frame> received = new CopyOnWriteArrayList<>();
        public final List<Long> acked = new CopyOnWriteArrayList<>();
        private final Socket socket;
        private short sequence = 0;

        Conn(Socket socket, boolean wukong, short session) {
            this.socket = socket;
            this.wukong = wukong;
            this.session = session;
        }

        /** The 8-byte header [seconds][sequence][session]; downlink sequences are even. */
        synchronized byte[] header() {
            sequence += 2;
            return ByteBuffer.allocate(8).putInt((int) (System.currentTimeMillis() / 1000)).putShort(sequence)
                    .putShort(session).array();
        }

        synchronized void sendPs(int command, long id, boolean needAck, byte[] body) throws IOException {
            byte[] bytes = body == null ? new byte[0] : body;
            write(ByteBuffer.allocate(17 + bytes.length).putInt(command).putLong(id).put((byte) (needAck ? 1 : 0))
                    .putInt(bytes.length).put(bytes).array());
        }

        synchronized void sendWk(int op, JSONObject body) throws IOException {
            byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
            write(ByteBuffer.allocate(8 + bytes.length).putInt(4 + bytes.length).putShort((short) 176)
                    .putShort((short) op).put(bytes).array());
        }

        private void write(byte[] bytes) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }

        public long nextId() {
            return ByteBuffer.wrap(header()).getLong();
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // gone already
            }
        }
    }

    private SocketServer() throws IOException {
        InetAddress address = InetAddress.getByName(WebServer.address());
        ps = new ServerSocket(0, 50, address);
        wk = new ServerSocket(0, 50, address);
        accept(ps, false);
        accept(wk, true);
    }

    /** Starts both listeners and routes the two dispatch paths. */
    static void register(WebServer server) throws IOException {
        if (instance == null) {
            instance = new SocketServer();
        }
        server.route("sock.gate.live.example", "/ps/dispatch", req -> dispatch(req, instance.ps));
        server.route("sock.gate.live.example", "/wk/dispatch", req -> dispatch(req, instance.wk));
    }

    private static Reply dispatch(Req req, ServerSocket listener) throws Exception {
        String device = req.param("prop_panda_id");
        if (device == null || device.isEmpty()) {
            return Reply.error(1, "prop_panda_id is required");
        }
        return Reply.ok(new JSONObject().put("ping", pingSeconds)
                .put("addrs", new JSONArray().put(WebServer.address() + ":" + listener.getLocalPort())));
    }

    /** The "host:port" of the Wukong listener, where rooms' chat servers are. */
    public static String wukongAddress() {
        return WebServer.address() + ":" + instance.wk.getLocalPort();
    }

    /** What a login server does: a new session cookie for the rid. */
    public static String signIn(String rid) {
        String cookie = "SESSID=" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(cookie, rid);
        return cookie;
    }

    /** The open connections of one protocol in the rid's room. */
    public static List<Conn> room(String rid, boolean wukong) {
        List<Conn> out = new ArrayList<>();
        for (Conn conn : rooms.getOrDefault(rid, Set.of())) {
            if (conn.wukong == wukong) {
                out.add(conn);
            }
        }
        return out;
    }

    /** Sends a packet that wants an ack to every PS connection of the rid; returns their number. */
    public static int push(String rid, int command, JSONObject body) throws IOException {
        List<Conn> to = room(rid, false);
        for (Conn conn : to) {
            conn.sendPs(command, conn.nextId(), true, body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return to.size();
    }

    /** Sends a business message to every Wukong connection of the rid; returns their number. */
    public static int pushWukong(String rid, JSONObject message) throws IOException {
        List<Conn> to = room(rid, true);
        for (Conn conn : to) {
            conn.sendWk(WK_MESSAGE, message);
        }
        return to.size();
    }

    /** Ends every connection of the rid, as a server restart would. */
    public static void drop(String rid) {
        for (Conn conn : rooms.getOrDefault(rid, Set.of())) {
            conn.close();
        }
    }

    private static void accept(ServerSocket listener, boolean wukong) {
        Thread thread = new Thread(() -> {
            short session = 0;
            while (!listener.isClosed()) {
                try {
                    Conn conn = new Conn(listener.accept(), wukong, ++session);
                    connections.add(conn);
                    Thread reader = new Thread(() -> serve(conn), "standin-socket-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // keep accepting
                }
            }
        }, "standin-socket-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Conn conn) {
        try (DataInputStream in = new DataInputStream(conn.socket.getInputStream())) {
            while (true) {
                Frame frame;
                if (conn.wukong) {
                    int length = in.readInt();
                    in.readShort();
                    int op = in.readShort();
                    frame = new Frame(op, 0, false, read(in, length - 4));
                } else {
                    int command = in.readInt();
                    long id = in.readLong();
                    boolean needAck = (in.readByte() & 1) != 0;
                    frame = new Frame(command, id, needAck, read(in, in.readInt()));
                }
                conn.received.add(frame);
                if (conn.wukong ? !onWukong(conn, frame) : !onPs(conn, frame)) {
                    break;
                }
            }
        } catch (Exception e) {
            // the client went away or sent what this server can't read
        } finally {
            conn.close();
            connections.remove(conn);
            if (conn.rid != null) {
                rooms.getOrDefault(conn.rid, Set.of()).remove(conn);
            }
        }
    }

    private static String read(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void join(Conn conn, JSONObject hello) {
        conn.device = hello.optString("token");
        String key = hello.optString("key");
        LoginEndpoints.User user = LoginEndpoints.sessionUser(key.replaceFirst("^(?:.*; )?SESSION=([^;]*).*$", "$1"));
        conn.rid = sessions.getOrDefault(key, user == null ? "" : user.rid);
        rooms.computeIfAbsent(conn.rid, rid -> ConcurrentHashMap.newKeySet()).add(conn);
    }

    /** False ends the connection: anything before the handshake does. */
    private static boolean onPs(Conn conn, Frame frame) throws Exception {
        if (frame.command != HANDSHAKE && conn.rid == null) {
            return false;
        }
        switch (frame.command) {
            case HANDSHAKE:
                join(conn, new JSONObject(frame.body));
                conn.sendPs(ACK, frame.id, false, conn.header());
                break;
            case PING:
                conn.sendPs(PING, conn.nextId(), false, null);
                break;
            case ACK:
                conn.acked.add(frame.id);
                break;
            case STATUS:
                conn.status = new JSONObject(frame.body);
                break;
            case CHAT_SEND: {
                JSONObject chat = new JSONObject(frame.body);
                conn.sendPs(ACK, frame.id, false, conn.header());
                JSONObject relayed = new JSONObject().put("rid", chat.optString("rid")).put("sessionId", conn.rid)
                        .put("requestId", chat.optString("requestId")).put("msg", chat.optString("msg"));
                for (Conn to : room(chat.optString("rid"), false)) {
                    if (to != conn) {
                        to.sendPs(CHAT, to.nextId(), true, relayed.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                break;
            }
            default:
                if (frame.needAck) {
                    conn.sendPs(ACK, frame.id, false, conn.header());
                }
                break;
        }
        return true;
    }

    private static boolean onWukong(Conn conn, Frame frame) throws Exception {
        if (frame.command != WK_AUTH && conn.rid == null) {
            return false;
        }
        if (frame.command == WK_AUTH) {
            JSONObject auth = new JSONObject(frame.body);
            join(conn, auth);
            conn.status = auth;
            conn.sendWk(WK_AUTH_REPLY, new JSONObject().put("time", System.currentTimeMillis() / 1000));
        } else if (frame.command == WK_PING) {
            conn.sendWk(WK_PONG, null);
        }
        return true;
    }
}
