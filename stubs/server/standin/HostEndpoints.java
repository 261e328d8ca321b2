package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers behind the anchor's host pages (the panda module): the feedback page,
 * which keeps each message with the platform, version and channel the app gave it, and the game
 * PK rules page.
 */
public final class HostEndpoints {
    /** Feedback messages: {plat, version, channel, text}. */
    public static final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

    static void register(WebServer server) {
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
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
