package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live API servers' side of the camera broadcasts: the room's chat sign and chat
 * servers (a sign is a session of its room on the chat server, SocketServer's Wukong listener),
 * the broadcast's encoder settings, start and stop, the chat connection reports, and the anchor's commands from a viewer's user
 * card (make a room manager, ban from chat; the lists and their removal are HostEndpoints'), and
 * co-hosting: a viewer's request (apply, pushed to the anchor's Wukong connections) waits until the
 * anchor takes it, which gives the RTC room and a token, and stop ends it. A
 * request comes from the logged-in anchor, and acts on the anchor's own room only.
 */
public final class LiveEndpoints {
    static final String API = RoomEndpoints.API;
    public static final String CHAT_APPID = "standin_live_chat";
    /** Per room: the encoder settings last told, and whether its broadcast runs (with its start data). */
    public static final Map<String, JSONObject> streamParams = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> live = new ConcurrentHashMap<>();
    /** Per room: the chat connection reports of its anchor ({server, result, status, errcode, errdesc}). */
    public static final Map<String, List<JSONObject>> danmakuReports = new ConcurrentHashMap<>();

    /** Per room: the viewers asking to co-host, the co-host taken, and the rooms closed to co-hosting. */
    public static final Map<String, List<String>> conferenceRequests = new ConcurrentHashMap<>();
    public static final Map<String, String> coHosts = new ConcurrentHashMap<>();
    public static final java.util.Set<String> conferenceClosed = ConcurrentHashMap.newKeySet();

    /** Viewer rid asks to co-host in the room; the request goes to the anchor's Wukong connections. */
    public static int applyConference(String room, String rid, String nickName) throws Exception {
        conferenceRequests.computeIfAbsent(room, k -> new CopyOnWriteArrayList<>()).add(rid);
        JSONObject info = new JSONObject().put("from_userinfo", new JSONObject().put("rid", rid).put("nickName", nickName));
        return SocketServer.pushWukong(room, new JSONObject().put("body", new JSONObject().put("type", 3)
                .put("data", new JSONObject().put("ctype", 1).put("info", info))));
    }

    /** A message of the chat server in the room: {type, data}. Returns how many connections got it. */
    public static int send(String room, String type, JSONObject data) throws Exception {
        return SocketServer.pushWukong(room, new JSONObject().put("topic", room + "/" + CHAT_APPID)
                .put("body", new JSONObject().put("type", type).put("data", data)));
    }

    /** A viewer's message: "1" a chat line, "306" a gift (then gift is {id, name, count, price}), ... */
    public static int fromViewer(String room, String type, String rid, String nickName, String content, JSONObject gift)
            throws Exception {
        JSONObject data = new JSONObject().put("from", new JSONObject().put("rid", rid).put("nickName", nickName))
                .put("content", content);
        return send(room, type, gift == null ? data : data.put("gift", gift));
    }

    private static Reply chatInfo(Req req) throws Exception {
        RoomEndpoints.Room room = RoomEndpoints.caller(req);
        if (room == null) {
            return RoomEndpoints.notLoggedIn();
        }
        String sign = req.param("sign");
        if (RoomEndpoints.empty(sign)) {
            sign = UUID.randomUUID().toString().replace("-", "");
            SocketServer.sessions.put(sign, room.rid);
        } else if (!room.rid.equals(SocketServer.sessions.get(sign))) {
            return Reply.error(8, "bad chat sign");
        }
        return Reply.ok(new JSONObject().put("rid", room.rid).put("appid", CHAT_APPID)
                .put("ts", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign)
                .put("addrs", new JSONArray().put(SocketServer.wukongAddress())));
    }

    private interface Command {
        void run(String roomId, String rid) throws Exception;
    }

    private interface Answer {
        JSONObject of(String roomId) throws Exception;
    }

    private static Reply onViewer(Req req, Command command) throws Exception {
        return onViewer(req, command, roomId -> new JSONObject());
    }

    private static Reply onViewer(Req req, Command command, Answer answer) throws Exception {
        RoomEndpoints.Room room = RoomEndpoints.caller(req);
        if (room == null) {
            return RoomEndpoints.notLoggedIn();
        }
        if (!room.rid.equals(req.param("roomid"))) {
            return Reply.error(5, "not the anchor of room " + req.param("roomid"));
        }
        String rid = req.param("rid");
        if (RoomEndpoints.empty(rid) || rid.equals(room.rid)) {
            return RoomEndpoints.missing("rid");
        }
        try {
            command.run(room.rid, rid);
        } catch (IllegalStateException refused) {
            return Reply.error(11, refused.getMessage());
        }
        return Reply.ok(answer.of(room.rid));
    }

    static void register(WebServer server) {
        streamParams.clear();
        live.clear();
        danmakuReports.clear();
        conferenceRequests.clear();
        coHosts.clear();
        conferenceClosed.clear();
        server.route(API, "/conference_status", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            return Reply.ok(new JSONObject().put("roomid", room.rid).put("roomstatus", conferenceClosed.contains(room.rid) ? 0 : 1));
        });
        server.route(API, "/conference_connect", req -> onViewer(req, (roomId, rid) -> {
            if (!conferenceRequests.getOrDefault(roomId, List.of()).remove(rid)) {
                throw new IllegalStateException("no co-host request of " + rid);
            }
            coHosts.put(roomId, rid);
        }, roomId -> new JSONObject().put("userId", roomId).put("roomName", "rtc_" + roomId)
                .put("roomToken", UUID.randomUUID().toString())));
        server.route(API, "/conference_stop", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            return coHosts.remove(room.rid) == null ? Reply.error(10, "no co-host") : Reply.ok(new JSONObject().put("roomid", room.rid));
        });
        server.route(API, "/danmaku_report", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            danmakuReports.computeIfAbsent(room.rid, k -> new CopyOnWriteArrayList<>()).add(new JSONObject(req.params));
            return Reply.ok(new JSONObject());
        });
        server.route(API, "/chat_sign", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            if (!room.rid.equals(req.param("roomid"))) {
                return Reply.error(5, "not the anchor of room " + req.param("roomid"));
            }
            String sign = UUID.randomUUID().toString().replace("-", "");
            SocketServer.sessions.put(sign, room.rid);
            return Reply.ok(new JSONObject().put("rid", room.rid).put("appid", CHAT_APPID)
                    .put("ts", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign));
        });
        server.route(API, "/chat_info", LiveEndpoints::chatInfo);
        server.route(API, "/chat_info_backup", LiveEndpoints::chatInfo);
        server.route(API, "/stream_params", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            streamParams.put(room.rid, new JSONObject(req.params));
            return Reply.ok(new JSONObject());
        });
        server.route(API, "/stream_start", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            live.put(room.rid, new JSONObject(req.params).put("start", System.currentTimeMillis()));
            return Reply.ok(new JSONObject());
        });
        server.route(API, "/stream_stop", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            return live.remove(room.rid) == null ? Reply.error(9, "no broadcast runs") : Reply.ok(new JSONObject());
        });
        server.route(API, "/room_set_manager", req -> onViewer(req, (roomId, rid) -> HostEndpoints.addManager(roomId, rid, "用户" + rid)));
        server.route(API, "/room_forbid", req -> onViewer(req, (roomId, rid) -> HostEndpoints.ban(roomId, rid, "用户" + rid)));
    }
}
