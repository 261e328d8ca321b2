package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vertical broadcast's API server (m.api.streaming.example): the network check's
 * host list and the results it uploads. Requests are signed as the assist server's are.
 */
public final class StreamEndpoints {
    static final String HOST = "m.api.streaming.example";
    /** What the network check tries: hosts {host, ping, port, trace} and pages. */
    public static final JSONObject hostList = new JSONObject();
    /** The network check results uploaded, by rid. */
    public static final Map<String, String> netResults = new ConcurrentHashMap<>();

    static {
        try {
            hostList.put("hosts", new JSONArray().put(new JSONObject().put("host", HOST).put("ping", 1).put("port", 443).put("trace", 1)))
                    .put("requests", new JSONArray().put("https://" + HOST + "/netcheck/status"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
