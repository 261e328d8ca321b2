package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the xy one-to-one chat: the conversations of each anchor (by xid) with its users
 * (by rid; rid "0" is the official account), each message kept with its id, its side ("a2u" from
 * the anchor, "u2a" from the user) and its time in seconds. /chat/send stores the anchor's
 * message, /chat/list reads a conversation, /chat/conversations lists the anchor's conversations
 * by their newest message, with the user's nick name, level and guard badge in the anchor's room.
 */
public final class ChatEndpoints {
    static final Map<String, List<JSONObject>> conversations = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    private static List<JSONObject> conversation(String xid, String rid) {
        return conversations.computeIfAbsent(xid + "/" + rid, k -> new CopyOnWriteArrayList<>());
    }

    private static JSONObject add(String xid, String rid, String type, String text) throws Exception {
        JSONObject message = new JSONObject().put("msgid", String.valueOf(ids.incrementAndGet())).put("type", type)
                .put("rid", rid).put("text", text).put("time", System.currentTimeMillis() / 1000)
                .put("avatar", RoomEndpoints.avatar(rid));
        conversation(xid, rid).add(message);
        return message;
    }

    /** User rid writes to the anchor xid; the anchor's room socket hears of the new message. */
    public static void userWrites(String xid, String rid, String text) throws Exception {
        JSONObject message = add(xid, rid, "u2a", text);
        String hostRid = XyEndpoints.hostRid(xid);
        if (hostRid != null) {
            XyEventEndpoints.relay(hostRid, new JSONObject().put("type", "chat_im").put("to", xid)
                    .put("data", new JSONObject().put("rid", rid).put("msgid", message.getString("msgid"))));
        }
    }

    /** The official account writes to the anchor xid, with a link opened in "browser" or a "webview". */
    public static void officialWrites(String xid, String text, String link, String open) throws Exception {
        add(xid, "0", "sys", text).put("official", "0").put("avatar", "").put("link", link).put("open", open);
    }

    static void register(WebServer server) {
        server.route(XyEndpoints.HOST, "/chat/send", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String rid = req.param("rid");
            String text = req.param("text");
            if (RoomEndpoints.empty(rid) || RoomEndpoints.empty(text)) {
                return RoomEndpoints.missing("rid and text");
            }
            if (text.length() > 50) {
                return Reply.error(4, "text too long");
            }
            return Reply.ok(new JSONObject().put("msgid", add(room.xid, rid, "a2u", text).getString("msgid")));
        });
        server.route(XyEndpoints.HOST, "/chat/conversations", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            List<JSONObject> newest = new ArrayList<>();
            conversations.forEach((key, all) -> {
                if (key.startsWith(room.xid + "/") && !all.isEmpty()) {
                    newest.add(all.get(all.size() - 1));
                }
            });
            newest.sort(Comparator.comparingLong((JSONObject m) -> Long.parseLong(m.optString("msgid"))).reversed());
            JSONArray items = new JSONArray();
            for (JSONObject message : newest) {
                JSONObject item = new JSONObject(message.toString());
                XyEndpoints.User user = XyEndpoints.users.get(message.getString("rid"));
                if (user != null) {
                    String badge = XyEndpoints.guardBadge(room.rid, user.rid);
                    item.put("nickName", user.nickName).put("level", user.level).put("levelicon", "userlevel" + user.level)
                            .put("badge", badge.replace("guarduser", "guard_badge_"));
                }
                items.put(item);
            }
            return Reply.ok(new JSONObject().put("items", items));
        });
        server.route(XyEndpoints.HOST, "/chat/list", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String rid = req.param("rid");
            if (RoomEndpoints.empty(rid)) {
                return RoomEndpoints.missing("rid");
            }
            List<JSONObject> all = conversation(room.xid, rid);
            int limit = Integer.parseInt(req.params.getOrDefault("limit", "100"));
            long after = "1".equals(req.param("push")) ? Long.parseLong(req.params.getOrDefault("msgid", "0")) : -1;
            JSONArray items = new JSONArray();
            for (int i = Math.max(0, all.size() - limit); i < all.size(); i++) {
                if (Long.parseLong(all.get(i).getString("msgid")) > after) {
                    items.put(all.get(i));
                }
            }
            return Reply.ok(new JSONObject().put("items", items));
        });
    }
}
