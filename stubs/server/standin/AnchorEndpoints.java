/*
 * Serves the anchor's services from in-memory static state, shared by every request and lost on
 * restart: register adds each route to the WebServer under its host, most routes first look up the
 * calling room through caller and reply notLoggedIn without one, and the lottery, rank and
 * daily-data replies are all computed on request from the gifts RoomEndpoints records. Ranks sum
 * each sender's gift value and sort by it. Lottery winners are the first distinct senders of the
 * needed gift within a finished lottery's time span, at most giftpnum of them, returned a page at
 * a time by pn and ps.
 */
package standin;

import static standin.RoomEndpoints.caller;
import static standin.RoomEndpoints.empty;
import static standin.RoomEndpoints.missing;
import static standin.RoomEndpoints.notLoggedIn;
import static standin.RoomEndpoints.rooms;
import static standin.RoomEndpoints.unknownRoom;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the anchor's own services: new-anchor tasks, subscriptions, the anchor badge, fans
 * call-in, anchor cash signing, welfare lotteries (drawn from the gifts sent while they run) and
 * the gift ranks (daily live data, weekly and total), all from the gifts RoomEndpoints records.
 */
public final class AnchorEndpoints {
    static final String API = RoomEndpoints.API;
    /** The new-anchor tasks: key to name. */
    static final Map<String, String> tasks = new LinkedHashMap<>();
    /** Task keys each anchor has done. */
    public static final Map<String, Set<String>> doneTasks = new ConcurrentHashMap<>();
    /** Anchors each user (by room id) has subscribed to. */
    public static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> badges = new ConcurrentHashMap<>();
    /** Call-ins sent, as "rid:content". */
    public static final List<String> callIns = new CopyOnWriteArrayList<>();
    public static final Set<String> cashSigned = ConcurrentHashMap.newKeySet();
    static final List<Lottery> lotteries = new CopyOnWriteArrayList<>();

    static final class Lottery {
        String rid, gift, needGiftId;
        int num;
        long start, end;
    }

    static {
        tasks.put("first_live", "完成首次开播");
        tasks.put("set_cover", "上传直播封面");
        tasks.put("share_room", "分享直播间");
    }

    static void register(WebServer server) {
        server.route(API, "/ajax_anchortask_list", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            JSONArray list = new JSONArray();
            Set<String> done = doneTasks.getOrDefault(room.rid, Set.of());
            for (Map.Entry<String, String> task : tasks.entrySet()) {
                list.put(new JSONObject().put("key", task.getKey()).put("name", task.getValue())
                        .put("status", done.contains(task.getKey()) ? 1 : 0));
            }
            return Reply.ok(new JSONObject().put("anchorList", list));
        });
        server.route(API, "/ajax_anchortask_update", req -> {
            RoomEndpoints.Room room = caller(req);
            String key = req.param("key");
            if (room == null) {
                return notLoggedIn();
            }
            if (empty(key)) {
                return missing("key");
            }
            if (!tasks.containsKey(key)) {
                return Reply.error(3, "unknown task " + key);
            }
            doneTasks.computeIfAbsent(room.rid, k -> ConcurrentHashMap.newKeySet()).add(key);
            return Reply.ok(new JSONObject().put("key", key).put("status", 1));
        });
        server.route(API, "/anchor_act", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            if (!rooms.containsKey(hostid)) {
                return unknownRoom(hostid);
            }
            return Reply.ok(new JSONObject().put("hostid", hostid).put("total", tasks.size())
                    .put("done", doneTasks.getOrDefault(hostid, Set.of()).size()));
        });
        server.route(API, "/ajax_is_new", req -> {
            RoomEndpoints.Room room = caller(req);
            return room == null ? notLoggedIn()
                    : Reply.ok(new JSONObject().put("is_new", subscriptions.getOrDefault(room.rid, Set.of()).isEmpty()));
        });
        server.route(API, "/ajax_batch_anchor_sub", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            String rids = req.param("rids");
            if (empty(rids)) {
                return missing("rids");
            }
            JSONObject result = new JSONObject();
            for (String rid : rids.split(",")) {
                boolean known = rooms.containsKey(rid) && !rid.equals(room.rid);
                if (known) {
                    subscriptions.computeIfAbsent(room.rid, k -> ConcurrentHashMap.newKeySet()).add(rid);
                }
                result.put(rid, known ? 1 : 0);
            }
            return Reply.ok(result);
        });
        server.route(API, "/ajax_medal_add", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            if (!"POST".equals(req.method)) {
                return Reply.error(5, "POST only");
            }
            String medal = req.param("medal");
            if (empty(medal)) {
                return missing("medal");
            }
            JSONObject badge = new JSONObject().put("medal", medal).put("type", Integer.parseInt(String.valueOf(req.params.getOrDefault("type", "0"))));
            badges.put(room.rid, badge);
            return Reply.ok(badge);
        });
        server.route(API, "/ajax_medal_get", req -> {
            RoomEndpoints.Room room = caller(req);
            return room == null ? notLoggedIn() : Reply.ok(badges.get(room.rid));
        });
        server.route(API, "/ajax_host_callin", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            String content = req.param("content");
            if (empty(content)) {
                return missing("content");
            }
            int fans = 0;
            for (Set<String> anchors : subscriptions.values()) {
                fans += anchors.contains(room.rid) ? 1 : 0;
            }
            callIns.add(room.rid + ":" + content);
            return Reply.ok(new JSONObject().put("content", content).put("count", fans));
        });
        String cash = "activities.gate.live.example";
        server.route(cash, "/ajax_anchorcash_sign", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            if (!rooms.containsKey(hostid)) {
                return unknownRoom(hostid);
            }
            cashSigned.add(hostid);
            return Reply.ok(new JSONObject().put("hostid", hostid).put("signed", true));
        });
        server.route(cash, "/ajax_anchorcash_guide", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            boolean signed = cashSigned.contains(hostid);
            return Reply.ok(new JSONObject().put("hostid", hostid).put("signed", signed).put("guide", signed ? "cash" : "sign"));
        });
        server.route(cash, "/ajax_anchorcash_conf", req -> Reply.ok(new JSONObject().put("signed", cashSigned.size())));
        String gate = "gate.streaming.example";
        server.route(gate, "/begin", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            for (String name : new String[]{"gift", "need_giftid", "duration", "giftpnum"}) {
                if (empty(req.param(name))) {
                    return missing(name);
                }
            }
            long now = System.currentTimeMillis();
            for (Lottery running : lotteries) {
                if (running.rid.equals(room.rid) && running.end > now) {
                    return Reply.error(6, "a lottery is running");
                }
            }
            Lottery lottery = new Lottery();
            lottery.rid = room.rid;
            lottery.gift = req.param("gift");
            lottery.needGiftId = req.param("need_giftid");
            lottery.num = Integer.parseInt(req.param("giftpnum"));
            lottery.start = now;
            // duration in seconds
            lottery.end = now + Long.parseLong(req.param("duration")) * 1000;
            lotteries.add(lottery);
            return Reply.ok(new JSONObject().put("id", lotteries.size()).put("end", lottery.end));
        });
        server.route(gate, "/wabao/host_winrecord", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            int pn = Integer.parseInt(req.params.getOrDefault("pn", "1"));
            int ps = Integer.parseInt(req.params.getOrDefault("ps", "20"));
            List<JSONObject> winners = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Lottery lottery : lotteries) {
                if (!lottery.rid.equals(room.rid) || lottery.end > now) {
                    continue;
                }
                // the first senders of the needed gift while the lottery ran win
                Set<String> won = new java.util.LinkedHashSet<>();
                for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
                    if (gift.rid.equals(room.rid) && gift.giftId.equals(lottery.needGiftId) && gift.time >= lottery.start
                            && gift.time <= lottery.end && won.size() < lottery.num && won.add(gift.xid)) {
                        winners.add(new JSONObject().put("rid", gift.xid).put("nickName", gift.nickName)
                                .put("gift", lottery.gift).put("time", lottery.end / 1000));
                    }
                }
            }
            JSONArray page = new JSONArray();
            for (int i = (pn - 1) * ps; i >= 0 && i < winners.size() && i < pn * ps; i++) {
                page.put(winners.get(i));
            }
            return Reply.ok(new JSONObject().put("total", winners.size()).put("list", page));
        });
        String rank = "rank.streaming.example";
        server.route(rank, "/room_weekly_rank", req -> rank(req, System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
        server.route(rank, "/room_total_rank", req -> rank(req, 0));
    }

    /** The senders of gifts to the room since a time, by value. */
    private static Reply rank(Req req, long since) throws Exception {
        String rid = req.param("anchor_id");
        if (empty(rid)) {
            return missing("anchor_id");
        }
        if (!rooms.containsKey(rid)) {
            return unknownRoom(rid);
        }
        Map<String, long[]> scores = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
            if (gift.rid.equals(rid) && gift.time >= since) {
                scores.computeIfAbsent(gift.xid, k -> new long[1])[0] += gift.value;
                names.put(gift.xid, gift.nickName);
            }
        }
        List<Map.Entry<String, long[]>> sorted = new ArrayList<>(scores.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, long[]> entry : sorted) {
            list.put(new JSONObject().put("xid", entry.getKey()).put("nickName", names.get(entry.getKey()))
                    .put("score", entry.getValue()[0]).put("rank", list.length() + 1));
        }
        return Reply.ok(list);
    }

    /** The anchor's gifts by day (yyyy-MM-dd), start to end. */
    static Reply liveData(Req req) throws Exception {
        RoomEndpoints.Room room = caller(req);
        if (room == null) {
            return notLoggedIn();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setLenient(false);
        long start, end;
        try {
            start = day.parse(req.param("start")).getTime();
            end = day.parse(req.param("end")).getTime();
        } catch (Exception e) {
            return Reply.error(1, "start and end are dates (yyyy-MM-dd)");
        }
        JSONArray days = new JSONArray();
        for (long time = start; time <= end; time += 24L * 3600 * 1000) {
            long value = 0;
            Set<String> senders = new java.util.HashSet<>();
            for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
                if (gift.rid.equals(room.rid) && day.format(new java.util.Date(gift.time)).equals(day.format(new java.util.Date(time)))) {
                    value += gift.value;
                    senders.add(gift.xid);
                }
            }
            days.put(new JSONObject().put("date", day.format(new java.util.Date(time))).put("gift", value).put("senders", senders.size()));
        }
        return Reply.ok(days);
    }
}
