package standin;

import static standin.RoomEndpoints.caller;
import static standin.RoomEndpoints.empty;
import static standin.RoomEndpoints.missing;
import static standin.RoomEndpoints.notLoggedIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the rock-paper-scissors (guessing) server: the round each anchor started (31 s for
 * users to join), the users who joined with their pick, and the match the anchor plays against one
 * of them. Picks are 1 rock, 2 scissors, 3 paper; ret is 1 for the winner, 0 for a draw, -1 for
 * the loser. The anchor's pick is drawn by the server.
 */
public final class GuessingEndpoints {
    static final String HOST = XyEndpoints.HOST;
    static final long ROUND_MS = 31_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Rounds by the anchor's rid: time and end_time (s), joined users by rid with their pick, ended. */
    public static final Map<String, JSONObject> rounds = new ConcurrentHashMap<>();

    /** User rid joins the going round of the anchor hostRid with pick; the room hears of it. */
    public static int join(String hostRid, String rid, int pick) throws Exception {
        JSONObject round = rounds.get(hostRid);
        if (round == null || round.getBoolean("ended")) {
            throw new IllegalStateException("no round going in " + hostRid);
        }
        round.getJSONObject("users").put(rid, pick);
        return XyEventEndpoints.relay(hostRid, new JSONObject().put("type", "cq_join")
                .put("data", user(XyEndpoints.users.get(rid)).put("rank", round.getJSONObject("users").length())));
    }

    /** User rid leaves the going round of the anchor hostRid; the room hears of it. */
    public static int leave(String hostRid, String rid) throws Exception {
        JSONObject users = rounds.get(hostRid).getJSONObject("users");
        int rank = 1;
        for (java.util.Iterator<String> it = users.keys(); it.hasNext() && !it.next().equals(rid); ) {
            rank++;
        }
        users.remove(rid);
        return XyEventEndpoints.relay(hostRid, new JSONObject().put("type", "cq_leave")
                .put("data", user(XyEndpoints.users.get(rid)).put("rank", rank)));
    }

    static JSONObject user(XyEndpoints.User user) throws Exception {
        return user.json().put("userlevel", user.level).put("userlevelicon", "userlevel" + user.level).put("score", 0);
    }

    static int beats(int pick, int other) {
        return pick == other ? 0 : (pick % 3) + 1 == other ? 1 : -1;
    }

    static void register(WebServer server) {
        server.route(HOST, "/guessing/create", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            JSONObject round = rounds.get(room.rid);
            long now = System.currentTimeMillis();
            if (round != null && !round.getBoolean("ended") && round.getLong("end_time") * 1000 > now) {
                return Reply.ok(new JSONObject().put("reconnect", true));
            }
            rounds.put(room.rid, new JSONObject().put("time", now / 1000).put("end_time", (now + ROUND_MS) / 1000)
                    .put("users", new JSONObject()).put("ended", false));
            return Reply.ok(new JSONObject().put("reconnect", false));
        });
        server.route(HOST, "/guessing/users", req -> {
            String rid = XyEndpoints.hostRid(String.valueOf(req.param("xid")));
            JSONObject round = rid == null ? null : rounds.get(rid);
            if (round == null) {
                return Reply.error(7, "no round of " + req.param("xid"));
            }
            if ("1".equals(req.param("end"))) {
                round.put("ended", true);
            }
            JSONArray list = new JSONArray();
            JSONObject users = round.getJSONObject("users");
            for (java.util.Iterator<String> it = users.keys(); it.hasNext(); ) {
                list.put(user(XyEndpoints.users.get(it.next())).put("rank", list.length() + 1));
            }
            return Reply.ok(new JSONObject().put("time", round.get("time")).put("end_time", round.get("end_time"))
                    .put("rank_list", list));
        });
        server.route(HOST, "/guessing/begin", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            String rid = req.param("rid");
            JSONObject round = rounds.get(room.rid);
            if (empty(rid)) {
                return missing("rid");
            }
            if (round == null || !round.getJSONObject("users").has(rid)) {
                return Reply.error(8, rid + " is not in the round");
            }
            int playerPick = round.getJSONObject("users").getInt(rid);
            int hostPick = RANDOM.nextInt(3) + 1;
            XyEndpoints.User player = XyEndpoints.users.get(rid);
            JSONObject host = new JSONObject().put("rid", room.rid).put("nickName", room.nickName)
                    .put("avatar", RoomEndpoints.avatar(room.rid)).put("userName", room.nickName)
                    .put("pick", hostPick).put("ret", beats(hostPick, playerPick));
            JSONObject guest = user(player).put("userName", player.nickName).put("pick", playerPick)
                    .put("ret", beats(playerPick, hostPick));
            round.getJSONObject("users").remove(rid);
            return Reply.ok(new JSONObject().put("xid", room.xid).put("host", host).put("player", guest));
        });
    }
}
