package standin;

import static standin.RoomEndpoints.caller;
import static standin.RoomEndpoints.empty;
import static standin.RoomEndpoints.missing;
import static standin.RoomEndpoints.notLoggedIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the quiz server: an anchor starts a quiz with two options, edits its progress and
 * correct option, and lists its quizzes; the quiz going on is the newest one not "end"ed. Also
 * serves the quiz durations config.
 */
public final class QuizEndpoints {
    static final String HOST = "roll.live.example";
    public static final List<JSONObject> quizzes = new CopyOnWriteArrayList<>();
    /** The quiz durations to pick from, in seconds. */
    public static final int[] times = {60, 180, 300, 600};

    interface Handler {
        Reply handle(Req req, RoomEndpoints.Room room) throws Exception;
    }

    private static void anchor(WebServer server, String path, Handler handler) {
        server.route(HOST, path, req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            return "example".equals(req.param("app")) ? handler.handle(req, room) : missing("app");
        });
    }

    private static JSONObject going(String rid) throws Exception {
        for (int i = quizzes.size() - 1; i >= 0; i--) {
            JSONObject quiz = quizzes.get(i);
            if (quiz.getString("rid").equals(rid)) {
                return quiz.getString("progress").equals("end") ? null : quiz;
            }
        }
        return null;
    }

    static void register(WebServer server) {
        anchor(server, "/quiz/host/begin", (req, room) -> {
            List<String> options = Req.multi(req.rawQuery).get("option[]");
            if (options == null || options.size() != 2 || empty(req.param("name"))) {
                return missing("two option[] and name");
            }
            if (going(room.rid) != null) {
                return Reply.error(9, "a quiz is going on");
            }
            JSONObject quiz = new JSONObject().put("id", String.valueOf(quizzes.size() + 1)).put("rid", room.rid)
                    .put("name", req.param("name")).put("option", new JSONArray(options)).put("progress", "going")
                    .put("endtime", req.params.getOrDefault("endtime", "0"));
            quizzes.add(quiz);
            return Reply.ok(new JSONObject().put("id", quiz.get("id")));
        });
        anchor(server, "/quiz/host/going", (req, room) -> Reply.ok(going(room.rid)));
        // the path the app sends, "app=example" inside it
        server.route(HOST, "/edit_quiz/app=example", req -> {
            RoomEndpoints.Room room = caller(req);
            if (room == null) {
                return notLoggedIn();
            }
            if (empty(req.param("id")) || empty(req.param("progress"))) {
                return missing("id and progress");
            }
            for (JSONObject quiz : quizzes) {
                if (quiz.getString("id").equals(req.param("id")) && quiz.getString("rid").equals(room.rid)) {
                    String correct = req.param("correct");
                    if (!empty(correct) && !quiz.getJSONArray("option").toString().contains("\"" + correct + "\"")) {
                        return Reply.error(10, "correct is not an option");
                    }
                    quiz.put("progress", req.param("progress")).put("correct", correct == null ? "" : correct);
                    return Reply.ok(quiz);
                }
            }
            return Reply.error(11, "unknown quiz " + req.param("id"));
        });
        anchor(server, "/quiz/host/all", (req, room) -> {
            int pageno = Integer.parseInt(req.params.getOrDefault("pageno", "1"));
            int pagenum = Integer.parseInt(req.params.getOrDefault("pagenum", "20"));
            JSONArray mine = new JSONArray();
            for (int i = quizzes.size() - 1; i >= 0; i--) {
                if (quizzes.get(i).getString("rid").equals(room.rid)) {
                    mine.put(quizzes.get(i));
                }
            }
            JSONArray page = new JSONArray();
            for (int i = (pageno - 1) * pagenum; i >= 0 && i < mine.length() && i < pageno * pagenum; i++) {
                page.put(mine.get(i));
            }
            return Reply.ok(new JSONObject().put("total", mine.length()).put("items", page));
        });
        server.route("www.live.example", "/cmsconfig/roll_quiz_time.json", req -> Reply.ok(new JSONArray(times)));
    }
}
