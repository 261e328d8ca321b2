package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for what the camera recorder (MainActivity) asks the stream API on
 * m.api.streaming.example: the RTMP address and stream key of the logged-in anchor's broadcast,
 * and a room's chat info (the chat servers, the chat app id, a time and a sign). It keeps the
 * stream keys it handed out and the chat signs; a sign is a session of its room on the chat server
 * (SocketServer's Wukong listener), and chat() is the chat server sending a room's message.
 */
public final class RecorderEndpoints {
    public static final String CHAT_APPID = "standin_chat";
    /** The anchor's rid to the stream key last handed out. */
    public static final Map<String, String> streamKeys = new ConcurrentHashMap<>();

    static void register(WebServer server) {
        server.route(LoginEndpoints.API, "/stream/rtmp", req -> {
            LoginEndpoints.User user = LoginEndpoints.sessionUser(req);
            if (user == null) {
                return Reply.error(LoginEndpoints.ERR_NOT_LOGGED_IN, "未登录");
            }
            if (!user.anchor) {
                return Reply.error(403, "您还不是主播");
            }
            String key = user.rid + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            streamKeys.put(user.rid, key);
            return Reply.ok(new JSONObject().put("rtmp_address", "rtmp://" + WebServer.address() + "/live/").put("rtmp_path", key)
                    .put("roomid", user.rid));
        });
        server.route(LoginEndpoints.API, "/chat/info", req -> {
            LoginEndpoints.User user = LoginEndpoints.sessionUser(req);
            if (user == null) {
                return Reply.error(LoginEndpoints.ERR_NOT_LOGGED_IN, "未登录");
            }
            String room = req.param("roomid");
            if (room == null || room.isEmpty()) {
                return RoomEndpoints.missing("roomid");
            }
            if (!RoomEndpoints.rooms.containsKey(room)) {
                return RoomEndpoints.unknownRoom(room);
            }
            String sign = UUID.randomUUID().toString().replace("-", "");
            SocketServer.sessions.put(sign, room);
            return Reply.ok(new JSONObject().put("rid", user.rid).put("appid", CHAT_APPID)
                    .put("ts", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign).put("authtype", "4")
                    .put("addrs", new JSONArray().put(SocketServer.wukongAddress())));
        });
    }

    /**
     * A message in the room's chat from a viewer: type "1" is a chat text, "206" bamboo (content is
     * how many). Returns how many chat connections got it.
     */
    public static int chat(String room, String type, String rid, String nickName, String content) throws IOException {
        try {
            JSONObject body = new JSONObject().put("type", type).put("data", new JSONObject()
                    .put("from", new JSONObject().put("rid", rid).put("nickName", nickName)).put("content", content));
            return SocketServer.pushWukong(room, new JSONObject().put("topic", room + "/" + CHAT_APPID).put("body", body));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
