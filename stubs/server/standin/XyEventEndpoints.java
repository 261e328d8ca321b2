package standin;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the xy room's event server: each room's halloween and monster events. An event an
 * operator starts gains progress from what is sent into the room (hit); each change goes to the
 * room's socket connections as a room message {type, data}, and /room/tempstatus reads the state,
 * with the week's gift rank entrance and whether the room's welfare stage gives red packets.
 * The wulin event: the rooms taking part, by group, with their votes; /activity/info gives a room
 * its status, its rank in its group and the gaps to the rooms next to it.
 */
public final class XyEventEndpoints {
    /** Events by room rid: "halloween" {status, maxstep, step, max, current}, "monster" {status, step, max, current, lefttime}, "weekly" {status, icon, url}. */
    public static final Map<String, JSONObject> events = new ConcurrentHashMap<>();

    static void register(WebServer server) {
        WebServer.Handler status = req -> {
            String rid = req.param("hostid");
            if (RoomEndpoints.empty(rid) || RoomEndpoints.empty(req.param("xid"))) {
                return RoomEndpoints.missing("hostid and xid");
            }
            int stage = StreamEndpoints.luck.containsKey(rid) ? 1 : 0;
            return Reply.ok(new JSONObject(events.getOrDefault(rid, new JSONObject()).toString())
                    .put("packet", new JSONObject().put("activity", stage).put("entrance", stage)));
        };
        server.route("m.api.streaming.example", "/room/tempstatus", status);
        server.route("m.api.stream.example", "/room/tempstatus", status);
        server.route("m.api.streaming.example", "/activity/info", req -> {
            String rid = req.param("rid");
            if (RoomEndpoints.empty(rid)) {
                return RoomEndpoints.missing("rid");
            }
            JSONObject room = wulin.get(rid);
            if (room == null) {
                return Reply.ok(new JSONObject().put("status", "st"));
            }
            String group = room.getString("group");
            List<JSONObject> order = wulin.values().stream().filter(r -> r.optString("group").equals(group))
                    .sorted((a, b) -> b.optInt("votes") - a.optInt("votes")).collect(Collectors.toList());
            int at = order.indexOf(room);
            int votes = room.getInt("votes");
            JSONObject info = new JSONObject(room.toString()).put("rank", at + 1)
                    .put("up", at > 0 ? "距上一名" + (order.get(at - 1).getInt("votes") - votes) + "票" : "")
                    .put("down", at + 1 < order.size() ? "领先下一名" + (votes - order.get(at + 1).getInt("votes")) + "票" : "");
            if ("stop".equals(room.getString("status"))) {
                return Reply.ok(info);
            }
            return Reply.ok(info.put("lefttime", Math.max(0, (room.getLong("end") - System.currentTimeMillis()) / 1000)));
        });
    }

    private static JSONObject room(String rid) {
        return events.computeIfAbsent(rid, r -> new JSONObject());
    }

    /** An operator starts the room's halloween event: maxstep steps of max each. */
    public static void startHalloween(String rid, int maxstep, double max) throws Exception {
        room(rid).put("halloween", new JSONObject().put("status", 1).put("maxstep", maxstep).put("step", 1)
                .put("max", max).put("current", 0));
    }

    /** An operator shows the room the week's gift rank: its entrance icon and page. */
    public static void startWeekly(String rid, String icon, String url) throws Exception {
        room(rid).put("weekly", new JSONObject().put("status", 1).put("icon", icon).put("url", url));
    }

    /** An operator lets a monster out in the room: a countdown of lefttime seconds, then max to beat. */
    public static void startMonster(String rid, long lefttime, double max) throws Exception {
        room(rid).put("monster", new JSONObject().put("status", 1).put("step", 1).put("max", max).put("current", 0)
                .put("lefttime", lefttime));
    }

    /**
     * Value sent into the room: it fills each running event; a full step starts the next one (the
     * monster is beaten at step 4). Each event changed goes to the room; returns the messages sent.
     */
    public static int hit(String rid, double value) throws Exception {
        int sent = 0;
        JSONObject room = room(rid);
        for (String type : new String[]{"halloween", "monster"}) {
            JSONObject event = room.optJSONObject(type);
            if (event == null || event.getInt("status") != 1 || event.optLong("lefttime") > 0) {
                continue;
            }
            int last = type.equals("halloween") ? event.getInt("maxstep") : 4;
            if (event.getInt("step") >= last) {
                continue;
            }
            double current = event.getDouble("current") + value;
            while (current >= event.getDouble("max") && event.getInt("step") < last) {
                current -= event.getDouble("max");
                event.put("step", event.getInt("step") + 1);
            }
            event.put("current", current);
            sent += relay(rid, new JSONObject().put("type", type).put("data", event));
        }
        return sent;
    }

    /** Ends a monster's countdown, as the clock would. */
    public static void countdownOver(String rid) throws Exception {
        room(rid).getJSONObject("monster").put("lefttime", 0);
    }

    /** A room message to the room's socket connections, in a chat packet's msg. */
    public static int relay(String rid, JSONObject message) throws Exception {
        return SocketServer.push(rid, SocketServer.CHAT, new JSONObject().put("rid", rid).put("sessionId", "0")
                .put("requestId", "").put("msg", message.toString()));
    }

    /** Rooms in the wulin event, by rid: {status, group, title, votes, end (ms), stoptime (s)}. */
    public static final Map<String, JSONObject> wulin = new ConcurrentHashMap<>();

    /** Room rid takes part in the wulin event's round, in group, for seconds from now. */
    public static void joinWulin(String rid, String group, String title, long seconds) throws Exception {
        wulin.put(rid, new JSONObject().put("status", "st1").put("group", group).put("title", title).put("votes", 0)
                .put("end", System.currentTimeMillis() + seconds * 1000));
    }

    /** Viewers vote for room rid. */
    public static void vote(String rid, int votes) throws Exception {
        JSONObject room = wulin.get(rid);
        room.put("votes", room.getInt("votes") + votes);
    }

    /** The event ends for every room taking part. */
    public static void stopWulin() throws Exception {
        for (JSONObject room : wulin.values()) {
            room.put("status", "stop").put("stoptime", System.currentTimeMillis() / 1000);
        }
    }
}
