package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers behind the anchor's host pages (the panda module): room renaming, the
 * app upgrade check (newest version by channel), each room's managers and banned users, its QQ fan groups, the feedback page (which keeps each message with the
 * platform, version and channel the app gave it), the game PK rules page and the anchor guide, registration and application pages. A request comes from
 * the anchor whose room id is in its "R" cookie. Also the anchor search that PK uses.
 */
public final class HostEndpoints {
    static final String API = RoomEndpoints.API;
    /** Feedback messages: {plat, version, channel, text}. */
    public static final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    /** Per room: its managers, its banned users (each {rid, nickName, avatar}) and its QQ groups ({name, number, link}). */
    public static final Map<String, List<JSONObject>> managers = new ConcurrentHashMap<>();
    public static final Map<String, List<JSONObject>> banned = new ConcurrentHashMap<>();
    public static final Map<String, List<JSONObject>> qqGroups = new ConcurrentHashMap<>();

    /** Makes viewer rid a manager of room roomId (as the room's user card does). */
    public static void addManager(String roomId, String rid, String nickName) throws Exception {
        add(managers, roomId, rid, nickName);
    }

    /** Bans viewer rid from the chat of room roomId. */
    public static void ban(String roomId, String rid, String nickName) throws Exception {
        add(banned, roomId, rid, nickName);
    }

    private static void add(Map<String, List<JSONObject>> lists, String roomId, String rid, String nickName) throws Exception {
        List<JSONObject> list = lists.computeIfAbsent(roomId, k -> new CopyOnWriteArrayList<>());
        list.removeIf(user -> user.optString("rid").equals(rid));
        list.add(new JSONObject().put("rid", rid).put("nickName", nickName).put("avatar", RoomEndpoints.avatar(rid)));
    }

    /** The newest app version the upgrade server offers, by channel. */
    public static final Map<String, String> latestVersions = new ConcurrentHashMap<>();

    /** True when version a is newer than b (dotted numbers). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /** A page (pageno from 0, pagenum a page) of a room's list, with its total. */
    private static Reply slice(Req req, Map<String, List<JSONObject>> lists) throws Exception {
        RoomEndpoints.Room room = RoomEndpoints.caller(req);
        if (room == null) {
            return RoomEndpoints.notLoggedIn();
        }
        List<JSONObject> list = lists.getOrDefault(room.rid, new CopyOnWriteArrayList<>());
        int page = Integer.parseInt(String.valueOf(req.params.getOrDefault("pageno", "0")));
        int size = Integer.parseInt(String.valueOf(req.params.getOrDefault("pagenum", "20")));
        JSONArray items = new JSONArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
            items.put(list.get(i));
        }
        return Reply.ok(new JSONObject().put("total", list.size()).put("items", items));
    }

    /** Takes user rid off a list of the caller's own room. */
    private static Reply remove(Req req, Map<String, List<JSONObject>> lists, String what) throws Exception {
        RoomEndpoints.Room room = RoomEndpoints.caller(req);
        if (room == null) {
            return RoomEndpoints.notLoggedIn();
        }
        if (!room.rid.equals(req.param("roomid"))) {
            return Reply.error(5, "not the anchor of room " + req.param("roomid"));
        }
        String rid = req.param("rid");
        List<JSONObject> list = lists.getOrDefault(room.rid, new CopyOnWriteArrayList<>());
        if (!list.removeIf(user -> user.optString("rid").equals(rid))) {
            return Reply.error(6, rid + " is not " + what);
        }
        return Reply.ok(new JSONObject());
    }

    /** Checks a QQ group's fields: a name and a number of 5 to 11 digits. */
    private static Reply checkGroup(Req req) throws Exception {
        if (RoomEndpoints.empty(req.param("name"))) {
            return RoomEndpoints.missing("name");
        }
        String number = String.valueOf(req.param("number"));
        return number.matches("[0-9]{5,11}") ? null : Reply.error(7, "群号应为5到11位数字");
    }

    private static JSONObject group(Req req) throws Exception {
        return new JSONObject().put("name", req.param("name")).put("number", req.param("number"))
                .put("link", req.params.getOrDefault("link", ""));
    }

    private static JSONObject find(List<JSONObject> list, String number) {
        for (JSONObject group : list) {
            if (group.optString("number").equals(number)) {
                return group;
            }
        }
        return null;
    }

    static void register(WebServer server) {
        server.route(API, "/ajax_modify_roomname", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String name = String.valueOf(req.params.getOrDefault("name", "")).trim();
            if (name.length() < 4 || name.length() > 18) {
                return Reply.error(11, "房间名称长度为4-18字符串。");
            }
            room.name = name;
            return Reply.ok(new JSONObject().put("name", name));
        });
        server.route(API, "/ajax_check_upgrade", req -> {
            String version = req.param("version"), latest = latestVersions.get(String.valueOf(req.param("channel")));
            if (RoomEndpoints.empty(version)) {
                return RoomEndpoints.missing("version");
            }
            return Reply.ok(latest != null && newer(latest, version)
                    ? new JSONObject().put("version", latest).put("url", "https://m.live.example/download/" + latest + ".apk")
                    : new JSONObject());
        });
        server.route(API, "/room_manager_list", req -> slice(req, managers));
        server.route(API, "/room_forbid_list", req -> slice(req, banned));
        server.route(API, "/room_remove_role", req -> "60".equals(req.param("role"))
                ? remove(req, managers, "a manager") : Reply.error(8, "unknown role " + req.param("role")));
        server.route(API, "/room_remove_forbid", req -> remove(req, banned, "banned"));
        server.route(API, "/ajax_qqgroup_list", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            return room == null ? RoomEndpoints.notLoggedIn() : Reply.ok(new JSONArray(qqGroups.getOrDefault(room.rid, new CopyOnWriteArrayList<>())));
        });
        server.route(API, "/ajax_qqgroup_add", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            Reply bad = checkGroup(req);
            if (bad != null) {
                return bad;
            }
            List<JSONObject> list = qqGroups.computeIfAbsent(room.rid, k -> new CopyOnWriteArrayList<>());
            if (find(list, req.param("number")) != null) {
                return Reply.error(9, "群号已添加");
            }
            list.add(group(req));
            return Reply.ok(new JSONObject());
        });
        server.route(API, "/ajax_qqgroup_edit", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            Reply bad = checkGroup(req);
            if (bad != null) {
                return bad;
            }
            List<JSONObject> list = qqGroups.getOrDefault(room.rid, new CopyOnWriteArrayList<>());
            JSONObject old = find(list, req.param("old"));
            if (old == null) {
                return Reply.error(10, "no group " + req.param("old"));
            }
            JSONObject other = find(list, req.param("number"));
            if (other != null && other != old) {
                return Reply.error(9, "群号已添加");
            }
            list.set(list.indexOf(old), group(req));
            return Reply.ok(new JSONObject());
        });
        server.route(API, "/ajax_qqgroup_del", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            List<JSONObject> list = qqGroups.getOrDefault(room.rid, new CopyOnWriteArrayList<>());
            JSONObject group = find(list, req.param("number"));
            if (group == null) {
                return Reply.error(10, "no group " + req.param("number"));
            }
            list.remove(group);
            return Reply.ok(new JSONObject());
        });
        // the anchor search: rooms by id or by a part of the anchor's name; is_pk=1 keeps those open to PK
        server.route("api.live.example", "/index.php", req -> {
            if (!"search.deal".equals(req.param("method"))) {
                return Reply.error(4, "unknown method " + req.param("method"));
            }
            String roomid = req.param("roomid"), keyword = req.param("keyword");
            if (RoomEndpoints.empty(roomid) && RoomEndpoints.empty(keyword)) {
                return RoomEndpoints.missing("roomid or keyword");
            }
            JSONArray items = new JSONArray();
            for (RoomEndpoints.Room room : RoomEndpoints.rooms.values()) {
                boolean match = RoomEndpoints.empty(roomid) ? room.nickName.contains(keyword) : room.rid.equals(roomid);
                if (match && (!"1".equals(req.param("is_pk")) || PkEndpoints.open.contains(room.rid))) {
                    items.put(room.brief());
                }
            }
            return Reply.ok(new JSONObject().put("total", items.length()).put("items", items));
        });
        server.route("m.streaming.example", "/feedback.html", req -> {
            String plat = req.param("__plat"), version = req.param("__version"), channel = req.param("__channel");
            if (RoomEndpoints.empty(plat) || RoomEndpoints.empty(version)) {
                return Reply.status(400, "__plat and __version are required");
            }
            String text = req.param("text");
            if (!RoomEndpoints.empty(text)) {
                feedback.add(new JSONObject().put("plat", plat).put("version", version).put("channel", channel).put("text", text));
            }
            return page("意见反馈", version + " (" + plat + ", " + channel + ")：已收到 " + feedback.size() + " 条反馈"
                    + "<form method=\"post\"><textarea name=\"text\"></textarea><button>提交</button></form>");
        });
        server.route("m.live-site.example", "/sp/salutepk_content.html", req -> page("PK规则",
                "赛季PK：发起邀请后对方接受即开始，时长内礼物价值高者胜"));
        // the pages a browser opens: the anchor guide (vertical live, not certified) and the anchor registration
        server.route("m.streamhost.example", "/anchor.html", req -> page("主播指南", "完成实名认证后即可竖屏直播"));
        server.route("m.streaming.example", "/anchor.html", req -> page("申请主播",
                "<a href=\"https://m.live.example/mregist?__plat=" + req.param("__plat") + "\">注册成为主播</a>"));
        // the anchor application page the login screen's web login goes on to, for the account of its session
        server.route("m.livecast.example", "/anchor.html", req -> {
            LoginEndpoints.User user = LoginEndpoints.sessionUser(req);
            return page("申请主播", user == null ? "请先登录" : "帐号 " + user.account + (user.anchor ? " 已是主播" : " 实名认证后即可成为主播"));
        });
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
