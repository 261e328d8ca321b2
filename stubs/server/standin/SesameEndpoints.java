package standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the anchor application (real-name check) server: it reviews an application as it
 * arrives (an ID card number with a valid check character, an adult by its birth date, a known
 * live category) and keeps the result for the anchor in the "R" cookie. It also serves the anchor
 * rules page.
 */
public final class SesameEndpoints {
    static final String API = "api.m.live.example";

    /** One application and its review: status 1 passed, 2 refused with the reason. */
    public static final class Application {
        public final String name, idCard, cate, status, reason;

        Application(String name, String idCard, String cate, String status, String reason) {
            this.name = name;
            this.idCard = idCard;
            this.cate = cate;
            this.status = status;
            this.reason = reason;
        }
    }

    public static final Map<String, Application> applications = new ConcurrentHashMap<>();

    static boolean checkCharacterFits(String idCard) {
        if (!idCard.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == idCard.charAt(17);
    }

    /** The refusal reason, or "" when the application passes. */
    static String review(String idCard, String cate) {
        if (!checkCharacterFits(idCard)) {
            return "身份证号无效";
        }
        LocalDate born;
        try {
            born = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return "身份证号无效";
        }
        if (born.plusYears(18).isAfter(LocalDate.now())) {
            return "未满18岁";
        }
        return RoomEndpoints.categories.containsKey(cate) ? "" : "分类不存在";
    }

    static void register(WebServer server) {
        server.route(API, "/ajax_sesame_apply", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            for (String name : new String[]{"name", "idcard", "cate"}) {
                if (RoomEndpoints.empty(req.param(name))) {
                    return RoomEndpoints.missing(name);
                }
            }
            String reason = review(req.param("idcard"), req.param("cate"));
            Application application = new Application(req.param("name"), req.param("idcard"), req.param("cate"),
                    reason.isEmpty() ? "1" : "2", reason);
            applications.put(room.rid, application);
            return Reply.ok(new JSONObject().put("status", application.status).put("reason", reason));
        });
        server.route(API, "/ajax_sesame_result", req -> {
            RoomEndpoints.Room room = RoomEndpoints.caller(req);
            if (room == null) {
                return RoomEndpoints.notLoggedIn();
            }
            Application application = applications.get(room.rid);
            return Reply.ok(application == null ? new JSONObject().put("status", "").put("reason", "未提交申请")
                    : new JSONObject().put("status", application.status).put("reason", application.reason));
        });
        server.route("m.live.example", "/sesame/rules", req -> Reply.bytes(
                "<html><head><title>主播规范</title></head><body>实名认证后方可开播，直播内容须遵守平台规范。</body></html>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }
}
