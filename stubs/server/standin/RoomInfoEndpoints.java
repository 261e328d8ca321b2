package standin;

import static standin.RoomEndpoints.empty;
import static standin.RoomEndpoints.missing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for what the xy room's info overlay reads: each room's activities (ads), the default
 * danmu tips, the gift list (GiftEndpoints' gifts) and the warnings an operator gives a room. A
 * chat said, a guard bought or a warning given goes to the room's socket connections as a room
 * message.
 */
public final class RoomInfoEndpoints {
    static final String HOST = XyEndpoints.HOST;
    /** Activities by the anchor's rid: {img, url, title}. */
    public static final Map<String, List<JSONObject>> activities = new ConcurrentHashMap<>();
    /** The default danmu tips: {text, color}. */
    public static final List<JSONObject> tips = new CopyOnWriteArrayList<>();
    /** Warnings by the anchor's rid: {warning, nickName, reason}. */
    public static final Map<String, JSONObject> warnings = new ConcurrentHashMap<>();

    public static void addActivity(String hostRid, String img, String url, String title) throws Exception {
        activities.computeIfAbsent(hostRid, k -> new CopyOnWriteArrayList<>())
                .add(new JSONObject().put("img", img).put("url", url).put("title", title));
    }

    /** User rid says text in the room of hostRid. */
    public static int chat(String hostRid, String rid, String text) throws Exception {
        return XyEventEndpoints.relay(hostRid, XyEndpoints.message("chat", hostRid, rid)
                .put("data", new JSONObject().put("text", text)));
    }

    /** An operator warns the room of hostRid (nickName: who), or lifts the warning (reason null). */
    public static int warn(String hostRid, String nickName, String reason) throws Exception {
        JSONObject warning = new JSONObject().put("warning", reason == null ? 0 : 1).put("nickName", nickName)
                .put("reason", reason == null ? "" : reason);
        warnings.put(hostRid, warning);
        return XyEventEndpoints.relay(hostRid, new JSONObject().put("type", reason == null ? "room_adjust_remove"
                : "room_adjust").put("data", new JSONObject(warning.toString()).put("xid", xid(hostRid))));
    }

    /** User rid becomes a guard of the room of hostRid for days; the room hears of the purchase. */
    public static int buyGuard(String hostRid, String rid, int days) throws Exception {
        XyEndpoints.addGuard(hostRid, rid, days);
        XyEndpoints.User user = XyEndpoints.users.get(rid);
        RoomEndpoints.Room room = RoomEndpoints.rooms.get(hostRid);
        return XyEventEndpoints.relay(hostRid, new JSONObject().put("type", "guard").put("data", new JSONObject()
                .put("xid", xid(hostRid))
                .put("user", new JSONObject().put("rid", rid).put("nick_name", user.nickName).put("level", user.level))
                .put("host", new JSONObject().put("rid", hostRid).put("nick_name", room == null ? "" : room.nickName))
                .put("guard", new JSONObject().put("type", days >= 365 ? "guard_badge_2" : "guard_badge_1")
                        .put("month", days / 30))));
    }

    static String xid(String hostRid) {
        RoomEndpoints.Room room = RoomEndpoints.rooms.get(hostRid);
        return room == null ? "" : room.xid;
    }

    static void register(WebServer server) {
        server.route(HOST, "/activity/list", req -> {
            String rid = XyEndpoints.hostRid(String.valueOf(req.param("xid")));
            if (rid == null) {
                return missing("xid of a room");
            }
            return Reply.ok(new JSONObject().put("items", new JSONArray(activities.getOrDefault(rid, List.of()))));
        });
        server.route(HOST, "/tool/startmsg", req -> Reply.ok(new JSONObject().put("items", new JSONArray(tips))));
        server.route(HOST, "/gift/list", req -> empty(req.param("rid")) ? missing("rid") : Reply.json(GiftEndpoints.list()));
        server.route(HOST, "/room/warning", req -> {
            String rid = XyEndpoints.hostRid(String.valueOf(req.param("xid")));
            if (rid == null) {
                return missing("xid of a room");
            }
            return Reply.ok(warnings.getOrDefault(rid, new JSONObject().put("warning", 0)));
        });
    }
}
