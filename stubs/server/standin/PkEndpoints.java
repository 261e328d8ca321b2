/*
 * Serves the anchor PK and game-area PK routes on RoomEndpoints' API, each kind with its own set
 * of concurrent maps. Routes built with anchor need a logged-in caller, and the Handler gets the
 * caller's room. Applications go into insertion-ordered applicant sets keyed by the target room.
 * An agreed response, a rematch, or a random game match calls start, which maps both rooms to one
 * shared Match. end removes both entries and has the Match score each room's gift value since its
 * start time, set the winner, or "" on a tie, and append itself to the finished list. Records, win
 * counts and top lists are all computed from those finished lists. play appends a finished match
 * directly. The game random route pairs the caller with another room already queued, or queues the
 * caller.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the anchor PK servers: the PK between two anchors (open to PK, apply, answer,
 * random match, quit, state, marks, rematch, record and top list) and the game-area PK. A PK is
 * won by the side whose room got more gift value while it ran.
 */
public final class PkEndpoints {
    static final String API = RoomEndpoints.API;

    /** A PK of rooms a and b, with its winner ("" for a draw) once it has ended. */
    public static final class Match {
        public final String a, b;
        final long start = System.currentTimeMillis();
        public String winner;

        Match(String a, String b) {
            this.a = a;
            this.b = b;
        }

        String other(String rid) {
            return rid.equals(a) ? b : a;
        }

        void end(List<Match> into) {
            long scoreA = RoomEndpoints.score(a, start, Long.MAX_VALUE);
            long scoreB = RoomEndpoints.score(b, start, Long.MAX_VALUE);
            winner = scoreA == scoreB ? "" : scoreA > scoreB ? a : b;
            into.add(this);
        }
    }

    /** Rooms that applied to each room, oldest first. */
    public static final Map<String, Set<String>> pending = new ConcurrentHashMap<>();
    public static final Set<String> open = ConcurrentHashMap.newKeySet();
    public static final Map<String, Match> running = new ConcurrentHashMap<>();
    public static final List<Match> finished = new CopyOnWriteArrayList<>();
    static final Map<String, Integer> status = new ConcurrentHashMap<>();
    static final Map<String, Integer> auto = new ConcurrentHashMap<>();
    public static final List<JSONObject> marks = new CopyOnWriteArrayList<>();
    /** Rematch requests: to whom, from whom. */
    static final Map<String, String> again = new ConcurrentHashMap<>();

    /** Game-area PK: applications, the random queue, running and ended PKs, settings. */
    public static final Map<String, Set<String>> gamePending = new ConcurrentHashMap<>();
    static final Set<String> gameQueue = ConcurrentHashMap.newKeySet();
    public static final Map<String, Match> gameRunning = new ConcurrentHashMap<>();
    public static final List<Match> gameFinished = new CopyOnWriteArrayList<>();
    static final Map<String, String> gameLevel = new ConcurrentHashMap<>();
    static final Map<String, Integer> gameAuto = new ConcurrentHashMap<>();

    interface Handler {
        Reply handle(Req req, RoomEndpoints.Room room) throws Exception;
    }

    /** A route for the logged-in anchor only. */
    private static void anchor(WebServer server, String path, Handler handler) {
        server.route(API, path, req -> {
            RoomEndpoints.Room room = caller(req);
            return room == null ? notLoggedIn() : handler.handle(req, room);
        });
    }

    /** Records a PK of a and b that has ended, won by winner ("" for a draw). */
    public static void play(String a, String b, String winner) {
        Match match = new Match(a, b);
        match.winner = winner;
        finished.add(match);
    }

    private static Set<String> applicants(Map<String, Set<String>> map, String rid) {
        return map.computeIfAbsent(rid, k -> java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    private static void start(Map<String, Match> into, String a, String b) {
        Match match = new Match(a, b);
        into.put(a, match);
        into.put(b, match);
    }

    private static boolean end(Map<String, Match> from, List<Match> into, String rid) {
        Match match = from.remove(rid);
        if (match == null) {
            return false;
        }
        from.remove(match.other(rid));
        match.end(into);
        return true;
    }

    /** A target room named by a parameter, or the error to answer. */
    private static Object target(Req req, String name, RoomEndpoints.Room room) throws Exception {
        String rid = req.param(name);
        if (empty(rid)) {
            return missing(name);
        }
        if (!rooms.containsKey(rid) || rid.equals(room.rid)) {
            return unknownRoom(rid);
        }
        return rid;
    }

    static void register(WebServer server) {
        anchor(server, "/ajax_cmic_pkopen", (req, room) -> {
            open.add(room.rid);
            return Reply.ok(new JSONObject().put("open", 1));
        });
        anchor(server, "/ajax_cmic_pkclose", (req, room) -> {
            open.remove(room.rid);
            return Reply.ok(new JSONObject().put("open", 0));
        });
        anchor(server, "/ajax_cmic_pkrand", (req, room) -> {
            for (String rid : open) {
                if (!rid.equals(room.rid) && !running.containsKey(rid)) {
                    applicants(pending, rid).add(room.rid);
                    return Reply.ok(new JSONObject().put("torid", rid));
                }
            }
            return Reply.error(3, "no anchor is open to PK");
        });
        anchor(server, "/ajax_cmic_pkcheck", (req, room) -> Reply.ok(state(room.rid)));
        anchor(server, "/ajax_cmic_pkapply", (req, room) -> {
            Object torid = target(req, "torid", room);
            if (torid instanceof Reply) {
                return (Reply) torid;
            }
            if (running.containsKey(torid)) {
                return Reply.error(4, "anchor " + torid + " is in a PK");
            }
            applicants(pending, (String) torid).add(room.rid);
            return Reply.ok(new JSONObject().put("torid", torid));
        });
        anchor(server, "/ajax_cmic_pkcancelapply", (req, room) -> {
            String torid = req.param("torid");
            int cancelled = 0;
            for (Map.Entry<String, Set<String>> entry : pending.entrySet()) {
                if ((empty(torid) || entry.getKey().equals(torid)) && entry.getValue().remove(room.rid)) {
                    cancelled++;
                }
            }
            return Reply.ok(new JSONObject().put("cancelled", cancelled));
        });
        anchor(server, "/ajax_cmic_pkresponse", (req, room) -> {
            String fromrid = req.param("fromrid");
            String isagree = req.param("isagree");
            if (empty(fromrid) || empty(isagree)) {
                return missing("fromrid and isagree");
            }
            if (!applicants(pending, room.rid).remove(fromrid)) {
                return Reply.error(5, "no PK application from " + fromrid);
            }
            if ("1".equals(isagree)) {
                start(running, room.rid, fromrid);
            }
            return Reply.ok(new JSONObject().put("torid", fromrid).put("pk", "1".equals(isagree)));
        });
        anchor(server, "/ajax_cmic_pkquit", (req, room) -> {
            if (empty(req.param("rid"))) {
                return missing("rid");
            }
            auto.put(room.rid, Integer.parseInt(req.params.getOrDefault("is_auto", "0")));
            return Reply.ok(new JSONObject().put("ended", end(running, finished, room.rid)).put("is_auto", auto.get(room.rid)));
        });
        anchor(server, "/ajax_cmic_pkcallback", (req, room) -> {
            if (empty(req.param("status"))) {
                return missing("status");
            }
            status.put(room.rid, Integer.parseInt(req.param("status")));
            return Reply.ok(new JSONObject().put("status", status.get(room.rid)));
        });
        server.route(API, "/ajax_cmic_pkstat", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            return rooms.containsKey(hostid) ? Reply.ok(state(hostid)) : unknownRoom(hostid);
        });
        anchor(server, "/ajax_cmic_pkmark", (req, room) -> {
            String log = req.param("log");
            if (!"POST".equals(req.method) || empty(log)) {
                return missing("log");
            }
            JSONObject mark = new JSONObject(log);
            marks.add(mark.put("rid", room.rid));
            return Reply.ok(new JSONObject().put("marks", marks.size()));
        });
        anchor(server, "/ajax_cmic_pkapplyagain", (req, room) -> {
            String last = lastOpponent(room.rid);
            if (last == null) {
                return Reply.error(5, "no PK to play again");
            }
            again.put(last, room.rid);
            return Reply.ok(new JSONObject().put("torid", last));
        });
        anchor(server, "/ajax_cmic_pkresponseagain", (req, room) -> {
            String from = again.remove(room.rid);
            if (from == null) {
                return Reply.error(5, "no request to play again");
            }
            boolean agree = "1".equals(req.param("isagree"));
            if (agree) {
                start(running, room.rid, from);
            }
            return Reply.ok(new JSONObject().put("torid", from).put("pk", agree));
        });
        anchor(server, "/ajax_cmic_pkrecord", (req, room) -> {
            JSONArray list = new JSONArray();
            int wins = 0;
            for (Match match : finished) {
                if (match.a.equals(room.rid) || match.b.equals(room.rid)) {
                    RoomEndpoints.Room other = rooms.get(match.other(room.rid));
                    int result = match.winner.isEmpty() ? 2 : match.winner.equals(room.rid) ? 1 : 0;
                    wins += result == 1 ? 1 : 0;
                    list.put(other.brief().put("stat", "2").put("hostid", other.xid).put("roomid", other.rid)
                            .put("person_num", "0").put("pk_stat", result).put("status", 2).put("lianmai", 0));
                }
            }
            String rate = list.length() == 0 ? "0%" : (wins * 100 / list.length()) + "%";
            return Reply.ok(new JSONObject().put("pkInfo", new JSONObject().put("playTotal", list.length())
                    .put("winTotal", wins).put("winRate", rate)).put("list", list));
        });
        anchor(server, "/ajax_cmic_pktop", (req, room) -> {
            List<RoomEndpoints.Room> top = new ArrayList<>(rooms.values());
            top.sort((x, y) -> wins(finished, y.rid) - wins(finished, x.rid));
            JSONArray list = new JSONArray();
            int mine = 0;
            for (RoomEndpoints.Room anchor : top) {
                if (wins(finished, anchor.rid) == 0) {
                    break;
                }
                list.put(anchor.brief().put("win", wins(finished, anchor.rid)).put("top", list.length() + 1)
                        .put("roomid", anchor.rid).put("person_num", "0").put("pk_stat", running.containsKey(anchor.rid) ? 1 : 0)
                        .put("lianmai", 0).put("status", open.contains(anchor.rid) ? 1 : 0));
                mine = anchor == room ? list.length() : mine;
            }
            return Reply.ok(new JSONObject().put("pk_info", room.brief().put("win", wins(finished, room.rid)).put("top", mine))
                    .put("list", list));
        });
        server.route(API, "/ajax_pk_stage_info", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid) || empty(req.param("stage_type"))) {
                return missing("hostid and stage_type");
            }
            if (!rooms.containsKey(hostid)) {
                return unknownRoom(hostid);
            }
            Match match = running.get(hostid);
            String torid = match == null ? "" : match.other(hostid);
            long since = match == null ? Long.MAX_VALUE : match.start;
            return Reply.ok(new JSONObject().put("hostid", hostid).put("stage_type", Integer.parseInt(req.param("stage_type")))
                    .put("torid", torid).put("score", RoomEndpoints.score(hostid, since, Long.MAX_VALUE))
                    .put("toscore", match == null ? 0 : RoomEndpoints.score(torid, since, Long.MAX_VALUE)));
        });
        registerGame(server);
    }

    private static JSONObject state(String rid) throws Exception {
        Match match = running.get(rid);
        return new JSONObject().put("hostid", rid).put("open", open.contains(rid)).put("status", status.getOrDefault(rid, 0))
                .put("is_auto", auto.getOrDefault(rid, 0)).put("torid", match == null ? "" : match.other(rid))
                .put("applicants", new JSONArray(applicants(pending, rid)));
    }

    private static String lastOpponent(String rid) {
        for (int i = finished.size() - 1; i >= 0; i--) {
            Match match = finished.get(i);
            if (match.a.equals(rid) || match.b.equals(rid)) {
                return match.other(rid);
            }
        }
        return null;
    }

    private static int wins(List<Match> matches, String rid) {
        int wins = 0;
        for (Match match : matches) {
            wins += rid.equals(match.winner) ? 1 : 0;
        }
        return wins;
    }

    private static void registerGame(WebServer server) {
        server.route(API, "/ajax_gamepk_hostinfo", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            RoomEndpoints.Room room = rooms.get(hostid);
            if (room == null) {
                return unknownRoom(hostid);
            }
            int total = 0;
            for (Match match : gameFinished) {
                total += match.a.equals(hostid) || match.b.equals(hostid) ? 1 : 0;
            }
            return Reply.ok(room.brief().put("hostid", hostid).put("level", gameLevel.getOrDefault(hostid, ""))
                    .put("is_auto", gameAuto.getOrDefault(hostid, 0)).put("win", wins(gameFinished, hostid)).put("total", total));
        });
        server.route(API, "/ajax_gamepk_rank_list", req -> {
            List<RoomEndpoints.Room> top = new ArrayList<>(rooms.values());
            top.sort((x, y) -> wins(gameFinished, y.rid) - wins(gameFinished, x.rid));
            JSONArray list = new JSONArray();
            for (RoomEndpoints.Room room : top) {
                if (wins(gameFinished, room.rid) > 0) {
                    list.put(room.brief().put("win", wins(gameFinished, room.rid)).put("rank", list.length() + 1));
                }
            }
            return Reply.ok(list);
        });
        server.route(API, "/ajax_gamepk_record", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            JSONArray list = new JSONArray();
            for (Match match : gameFinished) {
                if (match.a.equals(hostid) || match.b.equals(hostid)) {
                    list.put(rooms.get(match.other(hostid)).brief().put("result",
                            match.winner.isEmpty() ? 2 : match.winner.equals(hostid) ? 1 : 0));
                }
            }
            return Reply.ok(list);
        });
        anchor(server, "/ajax_game_pk_apply", (req, room) -> {
            Object torid = target(req, "torid", room);
            if (torid instanceof Reply) {
                return (Reply) torid;
            }
            applicants(gamePending, (String) torid).add(room.rid);
            return Reply.ok(true);
        });
        anchor(server, "/ajax_game_pk_rand", (req, room) -> {
            gameAuto.put(room.rid, Integer.parseInt(req.params.getOrDefault("is_auto", "0")));
            for (String rid : gameQueue) {
                if (!rid.equals(room.rid) && gameQueue.remove(rid)) {
                    start(gameRunning, room.rid, rid);
                    return Reply.ok(true);
                }
            }
            gameQueue.add(room.rid);
            return Reply.ok(false);
        });
        anchor(server, "/ajax_game_pk_cancel", (req, room) -> {
            String torid = req.param("torid");
            if (!empty(torid)) {
                return Reply.ok(applicants(gamePending, torid).remove(room.rid));
            }
            boolean any = gameQueue.remove(room.rid);
            for (Set<String> applied : gamePending.values()) {
                any |= applied.remove(room.rid);
            }
            any |= end(gameRunning, gameFinished, room.rid);
            return Reply.ok(any);
        });
        anchor(server, "/ajax_game_pk_response", (req, room) -> {
            String fromrid = req.param("fromrid");
            String isagree = req.param("isagree");
            if (empty(fromrid) || empty(isagree)) {
                return missing("fromrid and isagree");
            }
            if (!applicants(gamePending, room.rid).remove(fromrid)) {
                return Reply.error(5, "no game PK application from " + fromrid);
            }
            if ("1".equals(isagree)) {
                start(gameRunning, room.rid, fromrid);
            }
            return Reply.ok("1".equals(isagree));
        });
        server.route(API, "/ajax_search", req -> {
            String roomid = req.param("roomid");
            String keyword = req.param("keyword");
            int pageno = Integer.parseInt(req.params.getOrDefault("pageno", "1"));
            int pagenum = Integer.parseInt(req.params.getOrDefault("pagenum", "20"));
            List<JSONObject> found = new ArrayList<>();
            for (RoomEndpoints.Room room : rooms.values()) {
                if (empty(roomid) ? empty(keyword) || room.nickName.contains(keyword) : room.rid.equals(roomid)) {
                    found.add(room.brief().put("status", gameRunning.containsKey(room.rid) ? 1 : 0));
                }
            }
            JSONArray items = new JSONArray();
            for (int i = (pageno - 1) * pagenum; i >= 0 && i < found.size() && i < pageno * pagenum; i++) {
                items.put(found.get(i));
            }
            return Reply.ok(new JSONObject().put("total", found.size()).put("items", items));
        });
        server.route(API, "/ajax_gamepk_info", req -> {
            String hostid = req.param("hostid");
            if (empty(hostid)) {
                return missing("hostid");
            }
            if (!rooms.containsKey(hostid)) {
                return unknownRoom(hostid);
            }
            Match match = gameRunning.get(hostid);
            return Reply.ok(new JSONObject().put("hostid", hostid).put("torid", match == null ? "" : match.other(hostid))
                    .put("applicants", new JSONArray(applicants(gamePending, hostid))));
        });
        anchor(server, "/ajax_game_pk_setting", (req, room) -> {
            String type = String.valueOf(req.param("type"));
            if (type.equals("lv") && !empty(req.param("level"))) {
                gameLevel.put(room.rid, req.param("level"));
            } else if (type.equals("auto") && !empty(req.param("is_auto"))) {
                gameAuto.put(room.rid, Integer.parseInt(req.param("is_auto")));
            } else {
                return Reply.error(1, "type lv with level, or type auto with is_auto, is required");
            }
            return Reply.ok(new JSONObject().put("level", gameLevel.getOrDefault(room.rid, ""))
                    .put("is_auto", gameAuto.getOrDefault(room.rid, 0)));
        });
    }
}
