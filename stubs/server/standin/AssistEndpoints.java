package standin;

import static standin.RoomEndpoints.empty;
import static standin.RoomEndpoints.missing;
import static standin.RoomEndpoints.rooms;
import static standin.RoomEndpoints.unknownRoom;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote-assist server: opens and closes an assist session of a room and keeps
 * the speed reports. Every request carries sign = MD5 hex of rid + pt_time + _plat; another sign
 * is rejected.
 */
public final class AssistEndpoints {
    static final String HOST = "stream.video.example";
    /** Open sessions: room id to guid. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Speed reports: "rid type speed". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    static void register(WebServer server) {
        server.route(HOST, "/assist/", req -> {
            Reply refused = check(req);
            if (refused != null) {
                return refused;
            }
            if (!"helpstart".equals(req.param("ac")) || empty(req.param("guid"))) {
                return missing("ac=helpstart and guid");
            }
            sessions.put(req.param("rid"), req.param("guid"));
            return Reply.ok(new JSONObject().put("guid", req.param("guid")).put("ver", req.param("ver")));
        });
        server.route(HOST, "/assist/closed", req -> {
            Reply refused = check(req);
            if (refused != null) {
                return refused;
            }
            return sessions.remove(req.param("rid")) == null ? Reply.error(7, "no assist session") : Reply.ok(null);
        });
        server.route(HOST, "/assist/udres", req -> {
            Reply refused = check(req);
            if (refused != null) {
                return refused;
            }
            if (empty(req.param("type")) || empty(req.param("speed"))) {
                return missing("type and speed");
            }
            reports.add(req.param("rid") + " " + req.param("type") + " " + req.param("speed"));
            return Reply.ok(null);
        });
    }

    static Reply check(Req req) throws Exception {
        String rid = req.param("rid");
        String time = req.param("pt_time");
        if (empty(rid) || empty(time) || empty(req.param("sign"))) {
            return missing("rid, pt_time and sign");
        }
        if (!rooms.containsKey(rid)) {
            return unknownRoom(rid);
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((rid + time + req.param("_plat")).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b & 0xff));
        }
        return sign.toString().equals(req.param("sign")) ? null : Reply.error(8, "bad sign");
    }
}
