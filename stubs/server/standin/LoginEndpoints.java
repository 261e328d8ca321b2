/*
 * Serves the account API on API and the login, register, reset and anchor-application pages on
 * their own hosts, all from static maps. register calls reset first, which empties every map and
 * adds three starting accounts; add also gives each of them a room in RoomEndpoints. A login
 * through the API fails with ERR_AT_RISK once an existing account reaches three wrong passwords in
 * a row. Either a correct API login or a web-page login clears that count. An account marked
 * mustVerify gets a token instead; /account/sms/send stores a six-digit code under that token, and
 * /account/sms/verify must match it before logging the account in. Each login goes through
 * loggedIn, which maps a random session id to the account and sets it as the SESSION cookie.
 * sessionUser later reads that cookie back.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account servers the login screens call: the account API on
 * m.api.streaming.example (log in, the session's account, the country list, SMS verification,
 * stream auth and stream server) and the web pages the login's WebViews load (web login,
 * register, password reset, anchor application, the viewer app's download page). It keeps the
 * accounts, the sessions (the SESSION cookie), the pending SMS verifications and the codes sent.
 * The other servers know the caller by the session's account; each account has its room.
 */
public final class LoginEndpoints {
    static final String API = "m.api.streaming.example";
    public static final int ERR_PASSWORD = 210;
    public static final int ERR_NOT_LOGGED_IN = -1000;
    public static final int ERR_VERIFY = 1803;
    public static final int ERR_CODE = 1805;
    /** The account is at risk after wrong passwords: it is unlocked by a login on the web page. */
    public static final int ERR_AT_RISK = 1801;
    static final int WRONG_PASSWORDS_TO_LOCK = 3;

    /** An account the servers know. */
    public static final class User {
        public final String account;
        public String password;
        public final String country;
        public final String rid;
        public final String xid;
        public final String mobile;
        public final boolean anchor;
        public final boolean certified;
        public final boolean mustVerify;
        /** A vertical-live anchor: stream auth lets it go on to the live room. */
        public boolean vertical;

        User(String account, String password, String country, String rid, String xid, String mobile,
             boolean anchor, boolean certified, boolean mustVerify) {
            this.account = account;
            this.password = password;
            this.country = country;
            this.rid = rid;
            this.xid = xid;
            this.mobile = mobile;
            this.anchor = anchor;
            this.certified = certified;
            this.mustVerify = mustVerify;
        }
    }

    private static final String[][] COUNTRIES = {
            {"中国大陆", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
            {"美国", "1"}, {"日本", "81"}, {"韩国", "82"}, {"新加坡", "65"}};

    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** Session cookie value to account. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Wrong passwords in a row, per account. */
    static final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();
    /** Verification token to account, and to the code last sent for it. */
    static final Map<String, String> pending = new ConcurrentHashMap<>();
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextRid = 10100;
    private static int nextXid = 20100;

    static void register(WebServer server) {
        reset();
        server.route(API, "/account/login", req -> {
            User user = users.get(req.param("account"));
            if (user != null && wrongPasswords.getOrDefault(user.account, 0) >= WRONG_PASSWORDS_TO_LOCK) {
                return Reply.error(ERR_AT_RISK, "帐号存在被盗风险");
            }
            if (user == null || !user.password.equals(req.param("password")) || !user.country.equals(req.param("country"))) {
                if (user != null) {
                    wrongPasswords.merge(user.account, 1, Integer::sum);
                }
                return Reply.error(ERR_PASSWORD, "用户名或密码错误");
            }
            wrongPasswords.remove(user.account);
            if (user.mustVerify) {
                String token = UUID.randomUUID().toString();
                pending.put(token, user.account);
                return Reply.json(new JSONObject().put("errno", ERR_VERIFY).put("errmsg", "请验证手机")
                        .put("data", new JSONObject().put("vtoken", token).put("mobile", masked(user.mobile))));
            }
            return loggedIn(user, Reply.ok(account(user).put("pt_sign", sign(user.rid)).put("pt_time", String.valueOf(System.currentTimeMillis() / 1000))));
        });
        server.route(API, "/account/info", req -> {
            User user = sessionUser(req);
            return user == null ? Reply.error(ERR_NOT_LOGGED_IN, "未登录") : Reply.ok(account(user));
        });
        server.route(API, "/account/countries", req -> {
            JSONArray list = new JSONArray();
            for (String[] country : COUNTRIES) {
                list.put(new JSONObject().put("name", country[0]).put("code", country[1]));
            }
            return Reply.ok(list);
        });
        server.route(API, "/account/sms/send", req -> {
            String account = pending.get(String.valueOf(req.param("vtoken")));
            if (account == null) {
                return Reply.error(1804, "验证已失效，请重新登录");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            sentCodes.put(req.param("vtoken"), code);
            return Reply.ok(new JSONObject().put("mobile", masked(users.get(account).mobile)));
        });
        server.route(API, "/account/sms/verify", req -> {
            String token = String.valueOf(req.param("vtoken"));
            String code = sentCodes.get(token);
            if (code == null || !code.equals(req.param("code"))) {
                return Reply.error(ERR_CODE, "验证码错误");
            }
            sentCodes.remove(token);
            User user = users.get(pending.remove(token));
            return loggedIn(user, Reply.ok(account(user).put("pt_sign", sign(user.rid)).put("pt_time", String.valueOf(System.currentTimeMillis() / 1000))));
        });
        server.route(API, "/stream/auth", req -> {
            User user = sessionUser(req);
            if (user == null) {
                return Reply.error(ERR_NOT_LOGGED_IN, "未登录");
            }
            String authUrl = user.certified ? "" : "https://m.streaming.example/auth.html?rid=" + user.rid;
            JSONObject answer = new JSONObject().put("continue", user.vertical && user.certified).put("rid", user.rid).put("auth_url", authUrl);
            if (user.vertical && !StreamEndpoints.agreed.contains(user.rid)) {
                answer.put("agreement", new JSONObject().put("title", StreamEndpoints.AGREEMENT_TITLE).put("content", StreamEndpoints.AGREEMENT));
            }
            if (StreamEndpoints.popups.containsKey(user.rid)) {
                answer.put("popup", new JSONObject().put("type", 1).put("url", StreamEndpoints.popups.get(user.rid)));
            }
            return Reply.ok(answer);
        });
        server.route(API, "/stream/info", req -> {
            User user = sessionUser(req);
            if (user == null) {
                return Reply.error(ERR_NOT_LOGGED_IN, "未登录");
            }
            return Reply.ok(new JSONObject().put("is_host", user.anchor).put("ip", WebServer.address()).put("port", "8080"));
        });

        // Web pages. A page that logs in or registers hands the account to the app through the JS bridge.
        server.route("m.streaming.example", "/login.html", req -> {
            if (!"POST".equals(req.method)) {
                return page("登录", String.valueOf(req.param("errormsg")) + form("/login.html", "account", "password")
                        + "<button onclick=\"JsBridge.intoRegisterView()\">注册</button>");
            }
            User user = users.get(req.param("account"));
            if (user == null || !user.password.equals(req.param("password"))) {
                return page("登录", "用户名或密码错误" + form("/login.html", "account", "password"));
            }
            wrongPasswords.remove(user.account);
            JSONObject info = account(user).put("pt_sign", sign(user.rid)).put("pt_time", String.valueOf(System.currentTimeMillis() / 1000));
            return loggedIn(user, page("登录", script("loginSucc", info)));
        });
        server.route("m.live.example", "/mregist", req -> {
            if (!"POST".equals(req.method)) {
                return page("注册", form("/mregist", "account", "password", "mobile"));
            }
            String account = String.valueOf(req.param("account"));
            if (account.isEmpty() || users.containsKey(account)) {
                return page("注册", "帐号已存在" + form("/mregist", "account", "password", "mobile"));
            }
            User user = new User(account, req.param("password"), "86", String.valueOf(nextRid++), String.valueOf(nextXid++), req.param("mobile"), false, false, false);
            users.put(account, user);
            return loggedIn(user, page("注册", script("registerSucc", account(user))), "live.example");
        });
        server.route("m.live.example", "/password_reset", req -> {
            if (!"POST".equals(req.method)) {
                return page("忘记密码", form("/password_reset", "account", "mobile", "password"));
            }
            User user = users.get(req.param("account"));
            if (user == null || !user.mobile.equals(req.param("mobile"))) {
                return page("忘记密码", "帐号与手机号不符" + form("/password_reset", "account", "mobile", "password"));
            }
            user.password = req.param("password");
            return page("忘记密码", "密码已重置");
        });
        // The anchor application's login: a login goes on, with its session, to the page it was opened for.
        server.route("m.livecast.example", "/login.html", req -> {
            String target = String.valueOf(req.param("targeturl"));
            String form = form("/login.html?targeturl=" + java.net.URLEncoder.encode(target, "UTF-8"), "account", "password");
            if (!"POST".equals(req.method)) {
                return page("申请主播", "登录后申请成为主播" + form);
            }
            User user = users.get(String.valueOf(req.param("account")));
            if (user == null || !user.password.equals(req.param("password"))) {
                return page("申请主播", "用户名或密码错误" + form);
            }
            return loggedIn(user, Reply.status(302, target).header("Location", target), "livecast.example");
        });
        server.route("m.livecast.example", "/pages/download.html", req -> page("下载", "下载观看端"));
    }

    /** Back to the accounts the servers start with. */
    public static void reset() {
        users.clear();
        sessions.clear();
        wrongPasswords.clear();
        pending.clear();
        sentCodes.clear();
        add(new User("anchor", "pass123", "86", "10001", "20001", "13800000001", true, true, false));
        User xyhost = new User("xyhost", "pass123", "86", "10002", "20002", "13800000002", true, true, false);
        xyhost.vertical = true;
        add(xyhost);
        add(new User("guarded", "pass123", "852", "10003", "20003", "51230003", true, true, true));
    }

    /** An account and its room, as the live servers know it. */
    private static void add(User user) {
        users.put(user.account, user);
        RoomEndpoints.addRoom(user.rid, user.xid, "主播" + user.rid);
    }

    static User sessionUser(Req req) {
        return sessionUser(req.cookies.get("SESSION"));
    }

    /** The account a login session (the SESSION cookie's value) belongs to, or null. */
    static User sessionUser(String session) {
        String account = sessions.get(String.valueOf(session));
        return account == null ? null : users.get(account);
    }

    private static Reply loggedIn(User user, Reply reply) {
        return loggedIn(user, reply, "streaming.example");
    }

    /** A new session of the account, as the cookie the reply sets for the domain. */
    private static Reply loggedIn(User user, Reply reply, String domain) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.account);
        return reply.header("Set-Cookie", "SESSION=" + token + "; Domain=" + domain + "; Path=/; Max-Age=2592000");
    }

    private static JSONObject account(User user) throws Exception {
        return new JSONObject().put("rid", user.rid).put("xid", user.xid).put("nickName", "主播" + user.rid)
                .put("avatar", RoomEndpoints.avatar(user.rid)).put("email", user.account + "@mail.example")
                .put("mobile", user.mobile).put("time", "1500000000").put("modifyTime", "1500000000").put("status", "0")
                .put("is_anchor", user.anchor).put("is_manager", false);
    }

    private static String sign(String rid) {
        return Integer.toHexString((rid + ":standin").hashCode());
    }

    private static String masked(String mobile) {
        return mobile.length() > 4 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
    }

    private static String form(String action, String... fields) {
        StringBuilder html = new StringBuilder("<form method=\"post\" action=\"" + action + "\">");
        for (String field : fields) {
            html.append("<input name=\"").append(field).append("\">");
        }
        return html.append("<button>提交</button></form>").toString();
    }

    /** The page's call into the app's bridge (window.JsBridge), with the account as JSON text. */
    private static String script(String method, JSONObject data) {
        return "<script>JsBridge." + method + "(" + JSONObject.quote(data.toString()) + ");</script>";
    }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
