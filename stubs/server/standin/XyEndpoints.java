package standin;

import static standin.RoomEndpoints.caller;
import static standin.RoomEndpoints.empty;
import static standin.RoomEndpoints.missing;
import static standin.RoomEndpoints.notLoggedIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for the xy room API: the users of the xy rooms, each room's guards, fans, managers,
 * gagged users and the users in it, the gifts sent (RoomEndpoints.gifts, the sender's rid in their
 * xid) and the room config, and the endpoints the room's widgets read them through. The room's own
 * calls come from the anchor whose rid is in the "R" cookie. What happens in a room (a user enters,
 * sends a gift, chats) goes to the room's socket connections as a room message.
 */
public final class XyEndpoints {
    static final String HOST = "m.api.streaming.example";

    /** A user of the xy rooms. */
    public static final class User {
        public final String rid;
        public final String nickName;
        public final int level;
        public int siteLevel = 1;
        /** The id of the user's room-entry effect, "" for none. */
        public String enterEffect = "";

        User(String rid, String nickName, int level) {
            this.rid = rid;
            this.nickName = nickName;
            this.level = level;
        }

        JSONObject json() throws Exception {
            return new JSONObject().put("rid", rid).put("xid", "x" + rid).put("nickName", nickName)
                    .put("avatar", RoomEndpoints.avatar(rid)).put("level", level).put("levelicon", "userlevel" + level)
                    .put("sitelevel", siteLevel);
        }
    }

    /** A guard of a room: since when (ms) and for how many days. */
    public static final class Guard {
        public final String rid;
        public final int days;
        public final long since = System.currentTimeMillis();

        Guard(String rid, int days) {
            this.rid = rid;
            this.days = days;
        }
    }

    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** The image keys of the room config and their URLs. */
    public static final Map<String, String> config = new ConcurrentHashMap<>();
    /** By the anchor's rid. */
    public static final Map<String, List<Guard>> guards = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> fans = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> inRoom = new ConcurrentHashMap<>();
    /** By the anchor's xid. */
    public static final Map<String, List<String>> managers = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> gagged = new ConcurrentHashMap<>();
    /** The anchors (rid) that took up the love task. */
    public static final Set<String> loveTask = ConcurrentHashMap.newKeySet();
    /** The gift that counts for the love task and its rank. */
    public static final String LOVE_GIFT = "love";
    static final int LOVE_TARGET = 10;
    static final int MANAGER = 15;
    /** The mall's entry effects. */
    public static final List<JSONObject> enterEffects = new CopyOnWriteArrayList<>();
    /** The tokens handed out: token to the anchor's rid. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final String[] RULES = {"守护期间进入直播间有专属入场特效", "守护可在直播间发言时显示守护徽章", "守护到期后需要重新开通"};

    public static User addUser(String rid, String nickName, int level) {
        return users.computeIfAbsent(rid, k -> new User(rid, nickName, level));
    }

    public static void addGuard(String hostRid, String rid, int days) {
        guards.computeIfAbsent(hostRid, k -> new CopyOnWriteArrayList<>()).add(new Guard(rid, days));
    }

    public static void addFan(String hostRid, String rid) {
        fans.computeIfAbsent(hostRid, k -> new CopyOnWriteArrayList<>()).add(rid);
    }

    /** User rid enters the room of hostRid; the room hears of it and of its new number of users. */
    public static int enter(String hostRid, String rid) throws Exception {
        List<String> list = inRoom.computeIfAbsent(hostRid, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(rid)) {
            list.add(rid);
        }
        int sent = XyEventEndpoints.relay(hostRid, enterMessage(hostRid, rid));
        return sent + XyEventEndpoints.relay(hostRid, new JSONObject().put("type", "person_num")
                .put("data", new JSONObject().put("xid", RoomInfoEndpoints.xid(hostRid)).put("num", list.size())));
    }

    /** The room message of user rid entering the room of hostRid: its guard badge and entry effect. */
    public static JSONObject enterMessage(String hostRid, String rid) throws Exception {
        return message("enter", hostRid, rid).put("data", new JSONObject().put("action", "enter")
                .put("special", guardBadge(hostRid, rid)).put("enter", users.get(rid).enterEffect)
                .put("head", RoomEndpoints.avatar(rid)));
    }

    /** A room message of type from user rid to the room of hostRid (its xid), without its data. */
    static JSONObject message(String type, String hostRid, String rid) throws Exception {
        User user = users.get(rid);
        return new JSONObject().put("type", type).put("from", user.json().put("nick", user.nickName)
                .put("level_now", user.level)).put("to", RoomInfoEndpoints.xid(hostRid));
    }

    /**
     * Adds an entry effect to the mall's catalogue: its source type ("2" slides in, "3" plays
     * frames) and frames 1..frames of the zip it is served as on images.example, with the zip's
     * md5 signed as the gift server signs its effects.
     */
    public static void addEnterEffect(String id, String sourceType, int frames) throws Exception {
        byte[] zip = GiftEndpoints.zip(0x996633, 1, frames);
        WebServer.start().route(GiftEndpoints.HOST, "/enter/" + id + ".zip", req -> Reply.bytes(zip, "application/zip"));
        JSONObject android = new JSONObject().put("source_enter_app", "https://" + GiftEndpoints.HOST + "/enter/" + id + ".zip")
                .put("source_enter_app_md5", GiftEndpoints.sign(zip)).put("enter_info_dec", "驾到").put("enter_info_direction", "left");
        enterEffects.add(new JSONObject().put("id", id).put("name", id).put("enter_source_type", sourceType)
                .put("effect_control", new JSONObject().put("repeat", "0").put("frames", new JSONArray()
                        .put(new JSONObject().put("repeat", "1").put("start", "1").put("end", String.valueOf(frames)))))
                .put("icon", new JSONObject().put("android", android)));
    }

    /**
     * User rid sends a gift worth value into the room of hostRid: it counts for the ranks, the events and the anchor's
     * star value (the experience within the anchor's level, as the room info gives it); its combo is the number of
     * this gift the user sent in a row into the room.
     */
    public static int sendGift(String hostRid, String rid, String giftId, long value) throws Exception {
        User user = users.get(rid);
        RoomEndpoints.recordGift(hostRid, rid, user.nickName, giftId, value);
        GiftEndpoints.Gift gift = GiftEndpoints.gifts.get(giftId);
        List<RoomEndpoints.Gift> sentIn = RoomEndpoints.gifts.stream().filter(g -> g.rid.equals(hostRid)).collect(Collectors.toList());
        int combo = 0;
        while (combo < sentIn.size() && sentIn.get(sentIn.size() - 1 - combo).xid.equals(rid)
                && sentIn.get(sentIn.size() - 1 - combo).giftId.equals(giftId)) {
            combo++;
        }
        long star = sentIn.stream().mapToLong(g -> g.value).sum();
        RoomEndpoints.Room room = RoomEndpoints.rooms.get(hostRid);
        int level = room == null ? 1 : room.level;
        int sent = XyEventEndpoints.relay(hostRid, message("gift", hostRid, rid).put("data", new JSONObject()
                .put("gift_id", giftId).put("gift_name", gift == null ? giftId : gift.name).put("gift_type", "1")
                .put("count", 1).put("combo", combo).put("cmbact", "1").put("value", value).put("level_old", level)
                .put("level_now", level).put("level_min", (level - 1) * 1000).put("level_max", level * 1000).put("expr_all", star)));
        sent += XyEventEndpoints.relay(hostRid, new JSONObject().put("type", "star").put("data", new JSONObject()
                .put("xid", RoomInfoEndpoints.xid(hostRid)).put("starval", String.valueOf(star))));
        return sent + XyEventEndpoints.hit(hostRid, value);
    }

    /** A gift that user rid sent days ago. */
    public static void giftSentBefore(String hostRid, String rid, String giftId, long value, int days) {
        RoomEndpoints.gifts.add(new RoomEndpoints.Gift(hostRid, rid, users.get(rid).nickName, giftId, value,
                System.currentTimeMillis() - days * 86_400_000L));
    }

    /** "guarduser2" for a guard of a year or more, "guarduser1" for a shorter one, "" for none. */
    static String guardBadge(String hostRid, String rid) {
        for (Guard guard : guards.getOrDefault(hostRid, List.of())) {
            if (guard.rid.equals(rid)) {
                return guard.days >= 365 ? "guarduser2" : "guarduser1";
            }
        }
        return "";
    }

    static String hostRid(String xid) {
        for (RoomEndpoints.Room room : RoomEndpoints.rooms.values()) {
            if (room.xid.equals(xid)) {
                return room.rid;
            }
        }
        return null;
    }

    static JSONObject userInfo(User user, String hostRid) throws Exception {
        return user.json().put("exp", user.level * 100).put("levelmin", 0).put("levelmax", (user.level + 1) * 100)
                .put("guard", guardBadge(hostRid, user.rid)).put("fansnum", "0").put("sharenum", "0").put("starval", "0");
    }

    static void register(WebServer server) {
        server.route(HOST, "/xy/rank", req -> {
            String rid = req.param("rid");
            String type = String.valueOf(req.param("type"));
            if (empty(rid)) {
                return missing("rid");
            }
            long now = System.currentTimeMillis();
            long since = type.equals("day") ? now - 86_400_000L : type.equals("week") ? now - 7 * 86_400_000L
                    : type.equals("total") ? 0 : -1;
            if (since < 0) {
                return Reply.error(3, "unknown rank type " + type);
            }
            Map<String, Long> sums = new HashMap<>();
            for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
                if (gift.rid.equals(rid) && gift.time >= since) {
                    sums.merge(gift.xid, gift.value, Long::sum);
                }
            }
            List<Map.Entry<String, Long>> order = new ArrayList<>(sums.entrySet());
            order.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Long> entry : order) {
                User user = users.get(entry.getKey());
                items.put(user.json().put("starval", entry.getValue()).put("guard", guardBadge(rid, user.rid)));
            }
            return Reply.ok(new JSONObject().put("items", items));
        });
        server.route(HOST, "/pt/token", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String token = RoomEndpoints.sha1(room.rid + time + java.util.UUID.randomUUID());
            tokens.put(time + ":" + token, room.rid);
            return Reply.ok(new JSONObject().put("xy_time", time).put("xy_token", token));
        });
        server.route("mall.example", "/gift", req -> tokens.containsKey(req.param("xy_time") + ":" + req.param("xy_token"))
                ? Reply.ok(new JSONArray(enterEffects)) : Reply.error(401, "bad token"));
        server.route(HOST, "/love/status", req -> {
            String rid = req.param("rid");
            if (empty(rid)) {
                return missing("rid");
            }
            JSONArray items = new JSONArray();
            if (loveTask.contains(rid)) {
                int gifts = 0;
                for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
                    gifts += gift.rid.equals(rid) && gift.giftId.equals(LOVE_GIFT) ? 1 : 0;
                }
                int audience = inRoom.getOrDefault(rid, List.of()).size();
                items.put(task("真爱守护", "收到" + LOVE_TARGET + "个真爱礼物", Math.min(gifts, LOVE_TARGET), LOVE_TARGET));
                items.put(task("人气之星", "直播间达到" + LOVE_TARGET + "位观众", Math.min(audience, LOVE_TARGET), LOVE_TARGET));
            }
            return Reply.ok(new JSONObject().put("items", items));
        });
        server.route(HOST, "/love/rank", req -> {
            String rid = req.param("rid");
            if (empty(rid)) {
                return missing("rid");
            }
            Map<String, Long> sums = new HashMap<>();
            for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
                if (gift.rid.equals(rid) && gift.giftId.equals(LOVE_GIFT)) {
                    sums.merge(gift.xid, gift.value, Long::sum);
                }
            }
            List<Map.Entry<String, Long>> order = new ArrayList<>(sums.entrySet());
            order.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Long> entry : order) {
                items.put(users.get(entry.getKey()).json().put("rank", items.length() + 1).put("score", entry.getValue()));
            }
            return Reply.ok(new JSONObject().put("items", items));
        });
        server.route(HOST, "/xy/config", req -> Reply.ok(new JSONObject(config)));
        server.route(HOST, "/guard/list", req -> {
            String rid = req.param("rid");
            if (empty(rid)) {
                return missing("rid");
            }
            JSONArray items = new JSONArray();
            for (Guard guard : guards.getOrDefault(rid, List.of())) {
                User user = users.get(guard.rid);
                int left = guard.days - (int) ((System.currentTimeMillis() - guard.since) / 86_400_000L);
                items.put(user.json().put("days", left + "天")
                        .put("status", inRoom.getOrDefault(rid, List.of()).contains(guard.rid) ? 1 : 0));
            }
            return Reply.ok(new JSONObject().put("total", items.length()).put("items", items));
        });
        server.route(HOST, "/guard/badge", req -> {
            String rid = req.param("rid");
            if (empty(rid)) {
                return missing("rid");
            }
            int topmost = 0;
            for (Guard guard : guards.getOrDefault(rid, List.of())) {
                topmost = Math.max(topmost, guard.days);
            }
            return Reply.ok(new JSONObject().put("total", guards.getOrDefault(rid, List.of()).size())
                    .put("topmost", topmost).put("icon", "guardroom" + (topmost >= 365 ? 3 : topmost >= 90 ? 2 : 1)));
        });
        server.route(HOST, "/guard/config", req -> Reply.ok(new JSONObject().put("info", "守护特权")
                .put("rules", new JSONArray(RULES))));
        server.route(HOST, "/user/info", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            if (!empty(req.param("xid"))) {
                int count = guards.getOrDefault(room.rid, List.of()).size();
                long star = RoomEndpoints.score(room.rid, 0, Long.MAX_VALUE);
                return Reply.ok(new JSONObject().put("rid", room.rid).put("xid", room.xid).put("nickName", room.nickName)
                        .put("avatar", RoomEndpoints.avatar(room.rid)).put("level", room.level).put("roomlevel", room.level)
                        .put("fansnum", String.valueOf(fans.getOrDefault(room.rid, List.of()).size()))
                        .put("starval", String.valueOf(star)).put("sharenum", "0").put("guard_url", req.param("guard_url"))
                        .put("guardlist", String.valueOf(count)));
            }
            User user = users.get(String.valueOf(req.param("rid")));
            return user == null ? Reply.error(4, "unknown user " + req.param("rid")) : Reply.ok(userInfo(user, room.rid));
        });
        server.route(HOST, "/room/gag", req -> Reply.ok(new JSONObject().put("forbid",
                gagged.getOrDefault(String.valueOf(req.param("xid")), Set.of()).contains(req.param("rid")))));
        server.route(HOST, "/room/gag/add", req -> anchorCommand(req, gagged, true));
        server.route(HOST, "/room/gag/delete", req -> anchorCommand(req, gagged, false));
        server.route(HOST, "/room/role", req -> {
            boolean manager = managers.getOrDefault(String.valueOf(req.param("xid")), List.of()).contains(req.param("rid"));
            JSONObject role = new JSONObject().put("lv", manager ? MANAGER : 0);
            if (manager) {
                role.put("power", new JSONArray().put("gag"));
            }
            return Reply.ok(role);
        });
        server.route(HOST, "/room/role/add", req -> anchorCommand(req, managers, true));
        server.route(HOST, "/room/role/delete", req -> anchorCommand(req, managers, false));
        server.route(HOST, "/room/managers", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            int page = Integer.parseInt(req.params.getOrDefault("page", "1"));
            int size = 10;
            List<String> list = managers.getOrDefault(room.xid, List.of());
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
                items.put(users.get(list.get(i)).json());
            }
            return Reply.ok(new JSONObject().put("page", page).put("pagesize", size).put("total", list.size()).put("items", items));
        });
        server.route(HOST, "/fans/list", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            int offset = Integer.parseInt(req.params.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(req.params.getOrDefault("limit", "20"));
            List<String> list = fans.getOrDefault(room.rid, List.of());
            JSONArray items = new JSONArray();
            for (int i = offset; i >= 0 && i < Math.min(list.size(), offset + limit); i++) {
                User user = users.get(list.get(i));
                items.put(user.json().put("hostlevel", 0).put("sitelevel", String.valueOf(user.siteLevel)));
            }
            return Reply.ok(new JSONObject().put("total", list.size()).put("count", items.length()).put("items", items));
        });
        server.route(HOST, "/v3/room/users", req -> {
            String rid = req.param("rid");
            if (empty(rid) || empty(req.param("xid"))) {
                return missing("rid and xid");
            }
            int size = Integer.parseInt(req.params.getOrDefault("size", "50"));
            List<String> list = new ArrayList<>();
            list.add(rid);
            list.addAll(inRoom.getOrDefault(rid, List.of()));
            JSONArray items = new JSONArray();
            for (String user : list.subList(0, Math.min(size, list.size()))) {
                User known = users.get(user);
                JSONObject json = known != null ? known.json() : new JSONObject().put("rid", user)
                        .put("nickName", RoomEndpoints.rooms.containsKey(user) ? RoomEndpoints.rooms.get(user).nickName : user);
                String badge = guardBadge(rid, user);
                boolean manager = managers.getOrDefault(String.valueOf(req.param("xid")), List.of()).contains(user);
                items.put(json.put("role", manager ? MANAGER : 0)
                        .put("badge", badge.isEmpty() ? "" : badge.replace("guarduser", "guard_badge_")));
            }
            return Reply.ok(new JSONObject().put("items", items));
        });
    }

    static JSONObject task(String title, String desc, int done, int target) throws Exception {
        return new JSONObject().put("title", title).put("desc", desc).put("done", done).put("target", target)
                .put("finished", done >= target).put("icon", "https://images.example/love/" + title.hashCode() + ".png");
    }

    /** A command of the anchor of room xid on user rid: adds the user to (or removes from) a list. */
    private static Reply anchorCommand(Req req, Map<String, ? extends java.util.Collection<String>> lists, boolean add)
            throws Exception {
        RoomEndpoints.Room room = caller(req);
        if (room == null) {
            return notLoggedIn();
        }
        String xid = req.param("xid");
        String rid = req.param("rid");
        if (empty(xid) || empty(rid)) {
            return missing("xid and rid");
        }
        if (!room.xid.equals(xid)) {
            return Reply.error(5, "not the anchor of " + xid);
        }
        if (!users.containsKey(rid)) {
            return Reply.error(4, "unknown user " + rid);
        }
        @SuppressWarnings("unchecked")
        java.util.Collection<String> list = ((Map<String, java.util.Collection<String>>) lists)
                .computeIfAbsent(xid, k -> lists == gagged ? ConcurrentHashMap.newKeySet() : new CopyOnWriteArrayList<>());
        if (add ? list.contains(rid) : !list.contains(rid)) {
            return Reply.error(6, add ? "already set" : "not set");
        }
        if (add) {
            list.add(rid);
        } else {
            list.remove(rid);
        }
        return Reply.ok(null);
    }
}
