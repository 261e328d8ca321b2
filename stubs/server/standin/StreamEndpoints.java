package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vertical broadcast's API server (m.api.streaming.example): the network check's
 * host list and the results it uploads (signed as the assist server's requests), the push URLs, the welfare
 * stage and its red packets, the super quiz and its answers, the room's name, signature,
 * locality and cover review, and the broadcaster agreement each anchor accepts (the stream auth answer carries it until then).
 */
public final class StreamEndpoints {
    static final String HOST = "m.api.streaming.example";
    /** What the network check tries: hosts {host, ping, port, trace} and pages. */
    public static final JSONObject hostList = new JSONObject();
    /** The network check results uploaded, by rid. */
    public static final Map<String, String> netResults = new ConcurrentHashMap<>();
    /** The promotion page each room's anchor is shown once on opening the live room, by rid. */
    public static final Map<String, String> popups = new ConcurrentHashMap<>();
    /** The task server's count of broadcast starts, by the caller's room. */
    public static final Map<String, Integer> taskStarts = new ConcurrentHashMap<>();
    /** The rooms (rid) whose anchor accepted the broadcaster agreement. */
    public static final java.util.Set<String> agreed = ConcurrentHashMap.newKeySet();
    /** Each room's current push token: a new one with every push URL handed out. */
    public static final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Each room's welfare stage: {current, stepmax, exp, group}. */
    public static final Map<String, JSONObject> luck = new ConcurrentHashMap<>();
    /** Each room's red packets not taken yet, in coins. */
    public static final Map<String, java.util.Queue<Integer>> packets = new ConcurrentHashMap<>();
    /** The super quiz questions by qid: {qid, title, score, option [{no, text}]}, and each one's right option. */
    public static final Map<String, JSONObject> questions = new ConcurrentHashMap<>();
    static final Map<String, String> rightOptions = new ConcurrentHashMap<>();
    /** Answers given, "rid qid" to the option chosen. */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Each room's name, its anchor's signature, the locality it shows, and its cover {status, url}, as set through the API. */
    public static final Map<String, String> roomNames = new ConcurrentHashMap<>();
    public static final Map<String, String> signatures = new ConcurrentHashMap<>();
    public static final Map<String, String> localities = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> covers = new ConcurrentHashMap<>();
    /** Places a locality can be: name, longitude, latitude. */
    static final Object[][] PLACES = {{"北京", 116.40, 39.90}, {"上海", 121.47, 31.23}, {"成都", 104.07, 30.67}, {"广州", 113.26, 23.13}};
    public static final String AGREEMENT_TITLE = "主播协议";
    public static final String AGREEMENT = "<p>开播即表示同意<b>直播规范</b></p>";

    static {
        try {
            hostList.put("hosts", new JSONArray().put(new JSONObject().put("host", HOST).put("ping", 1).put("port", 443).put("trace", 1)))
                    .put("requests", new JSONArray().put("https://" + HOST + "/netcheck/status"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A step of room rid's welfare stage is done: a red packet of coins waits to be taken. */
    public static void packetWon(String rid, int coins) {
        packets.computeIfAbsent(rid, r -> new java.util.concurrent.ConcurrentLinkedQueue<>()).add(coins);
    }

    /** An operator sets a question: options "A text", "B text" ..., the right one by its letter. */
    public static void addQuestion(String qid, String title, int score, String right, String... options) throws Exception {
        JSONArray list = new JSONArray();
        for (String option : options) {
            list.put(new JSONObject().put("no", option.substring(0, 1)).put("text", option.substring(2)));
        }
        questions.put(qid, new JSONObject().put("qid", qid).put("title", title).put("score", String.valueOf(score)).put("option", list));
        rightOptions.put(qid, right);
    }

    /** The place within 300 km of the point, or null. */
    static String nearest(double longitude, double latitude) {
        String best = null;
        double bestKm = 300;
        for (Object[] place : PLACES) {
            double dLat = Math.toRadians(latitude - (double) place[2]);
            double dLng = Math.toRadians(longitude - (double) place[1]) * Math.cos(Math.toRadians(latitude));
            double km = 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (km < bestKm) {
                bestKm = km;
                best = (String) place[0];
            }
        }
        return best;
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return Reply.bytes(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static void register(WebServer server) {
        server.route(HOST, "/netcheck/hostlist", req -> {
            Reply refused = AssistEndpoints.check(req);
            return refused != null ? refused : Reply.ok(hostList);
        });
        server.route(HOST, "/netcheck/upload", req -> {
            Reply refused = AssistEndpoints.check(req);
            if (refused != null) {
                return refused;
            }
            if (RoomEndpoints.empty(req.param("result"))) {
                return RoomEndpoints.missing("result");
            }
            netResults.put(req.param("rid"), req.param("result"));
            return Reply.ok(null);
        });
        server.route("task.api.live.example", "/task/start", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            taskStarts.merge(room.rid, 1, Integer::sum);
            return Reply.ok(null);
        });
        server.route(HOST, "/anchor/agreement", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            if (!"agree".equals(req.param("ac"))) {
                return RoomEndpoints.missing("ac=agree");
            }
            agreed.add(room.rid);
            return Reply.ok(null);
        });
        server.route(HOST, "/stream/pushurl", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            if (!room.rid.equals(req.param("rid")) || RoomEndpoints.empty(req.param("pt_time"))) {
                return Reply.error(403, "rid and pt_time of the room are required");
            }
            String token = java.util.UUID.randomUUID().toString().substring(0, 8);
            pushTokens.put(room.rid, token);
            String path = "/live/" + room.rid + "?token=" + token;
            return Reply.ok(new JSONObject().put("master", "rtmp://publish-a.example" + path)
                    .put("slave", "rtmp://publish-b.example" + path).put("xid", room.xid));
        });
        server.route(HOST, "/luck/stage", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            JSONObject stage = luck.get(room.rid);
            return stage == null ? Reply.error(2104, "活动未开始") : Reply.ok(stage);
        });
        server.route(HOST, "/luck/packet", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            Integer coins = packets.getOrDefault(room.rid, new java.util.LinkedList<>()).poll();
            return Reply.ok(new JSONObject().put("packet", coins == null ? 0 : coins));
        });
        server.route(HOST, "/xueba/question", req -> {
            JSONObject question = questions.get(String.valueOf(req.param("qid")));
            return question == null ? Reply.error(404, "题目不存在") : Reply.ok(question);
        });
        server.route(HOST, "/xueba/answer", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String qid = String.valueOf(req.param("qid"));
            if (!questions.containsKey(qid) || RoomEndpoints.empty(req.param("answer"))) {
                return RoomEndpoints.missing("qid of a question and answer");
            }
            if (answers.putIfAbsent(room.rid + " " + qid, req.param("answer")) != null) {
                return Reply.ok(new JSONObject().put("status", 2));
            }
            return Reply.ok(new JSONObject().put("status", rightOptions.get(qid).equals(req.param("answer")) ? 1 : 0));
        });
        server.route(HOST, "/room/locality", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            String[] at = String.valueOf(req.param("location")).split(",");
            String place = at.length == 2 ? nearest(Double.parseDouble(at[0]), Double.parseDouble(at[1])) : null;
            if (place == null) {
                return Reply.error(3, "无法确定所在城市");
            }
            localities.put(room.rid, place);
            return Reply.ok(new JSONObject().put("locality", place));
        });
        server.route(HOST, "/room/locality/close", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            localities.remove(room.rid);
            return Reply.ok(null);
        });
        server.route(HOST, "/room/edit", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            if (RoomEndpoints.empty(req.param("name"))) {
                return RoomEndpoints.missing("name");
            }
            roomNames.put(room.rid, req.param("name"));
            return Reply.ok(null);
        });
        server.route(HOST, "/user/edit", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            if (String.valueOf(req.param("signature")).replaceAll("\\s", "").length() > 32) {
                return Reply.error(5, "签名过长");
            }
            signatures.put(room.rid, String.valueOf(req.param("signature")));
            return Reply.ok(null);
        });
        server.route(HOST, "/room/cover/status", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            return Reply.ok(covers.getOrDefault(room.rid, new JSONObject().put("status", -1)));
        });
        server.route(HOST, "/netcheck/status", req -> Reply.bytes("up".getBytes(), "text/plain"));
        server.route("m.app.example", "/recordGifts.html", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            StringBuilder rows = new StringBuilder();
            for (RoomEndpoints.Gift gift : RoomEndpoints.gifts) {
                if (room != null && gift.rid.equals(room.rid)) {
                    rows.append("<li>").append(gift.nickName).append(" ").append(gift.giftId).append(" ").append(gift.value).append("</li>");
                }
            }
            return page("收礼记录", room == null ? "请先登录" : "<ul>" + rows + "</ul>");
        });
    }
}
