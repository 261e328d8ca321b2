package tv.panda.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.panda.live.biz.bean.config.RoomConfig;
import tv.panda.live.cookie.PersistentCookieJar;
import tv.panda.live.cookie.store.CookieStore;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.statistic.rbistatistics.RbiStatistics;

/**
 * The logged-in account the program's screens read: who it is, its sign and its stream rights. It
 * logs in through the account API; the session itself is the cookie the API sets, kept by NetImpl's
 * cookie store, so a later start can log in again from it (auto-login). A login hands that cookie
 * on to every request, whatever its host, and to the push channel, and attaches the statistics'
 * sender with its user; a logout takes the cookie back.
 */
public class AppSession {
    private static final String API = "https://m.api.streaming.example";
    /** errno of a login answer that asks for an SMS code; its data holds the masked mobile and a token. */
    public static final String ERRNO_VERIFY = "1803";
    public static final String ERRNO_NETWORK = "-1";

    private static AppSession instance;

    public interface LoginCallback {
        void onSuccess();

        void onFailure(String code, String msg);
    }

    /** Stream auth (continue, rid, auth url) and stream server (is host, ip, port) answers. */
    public interface StreamCallback {
        void onSuccess(boolean flag, String first, String second);

        void onFailure(String code, String msg);
    }

    public static class UserInfo {
        /** The account's id; an account is keyed by its rid. */
        public String uid = "";
        public String rid = "";
        public String xid = "";
        public String nickName = "";
        public String avatar = "";
        public String email = "";
        public String mobile = "";
        public String time = "";
        public String modifyTime = "";
        public String status = "";
    }

    /** The anchor's room as the live servers key it. */
    public static class RoomInfo {
        public String rid = "";
    }

    /** The logged-in anchor: its id is the rid its room and tasks are keyed by. */
    public static class AnchorInfo {
        public String id = "";
    }

    public static class AccountResult {
        public String rid = "";
        public String ptSign = "";
        public String ptTime = "";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private UserInfo userInfo = new UserInfo();
    private AccountResult auth = new AccountResult();
    private boolean loggedIn;
    private boolean anchor;
    private boolean roomManager;
    private boolean streamContinue;
    private String streamAuthUrl = "";
    /** The stream server a room manager's broadcast goes through. */
    private boolean streamHost;
    private String streamIp = "";
    private String streamPort = "";
    private String verifyToken = "";
    private String verifyMobile = "";
    /** The broadcaster agreement the anchor still has to accept, from the stream auth answer. */
    private boolean showAgreement;
    private String agreementTitle = "";
    private String agreementContent = "";
    /** The category (channel) the prepare screen chose for the broadcast. */
    private String channelId = "";
    /** The anchor guides (key to label = page URL, value = title) and the activity popup of the room. */
    private RoomConfig roomConfig = new RoomConfig();

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void login(Context context, String account, String password, String country, LoginCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("account", account);
        form.put("password", password);
        form.put("country", country);
        post(context, "/account/login", form, callback);
    }

    /** Logs in again with the session cookie a former login left. */
    public void autoLogin(Context context, LoginCallback callback) {
        requestUserInfo(context, callback);
    }

    /** Reads the account the session cookie belongs to; the web login and register pages leave that cookie. */
    public void requestUserInfo(Context context, final LoginCallback callback) {
        this.context = context.getApplicationContext();
        NetImpl.getInstance().getAsync(context, "userInfo", API + "/account/info", null, null, false, answer(callback));
    }

    /** Sends the SMS code of the login that asked for it to its mobile. */
    public void sendVerifyCode(Context context, LoginCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("vtoken", verifyToken);
        post(context, "/account/sms/send", form, callback);
    }

    /** Completes the login that asked for an SMS code. */
    public void verify(Context context, String code, LoginCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("vtoken", verifyToken);
        form.put("code", code);
        post(context, "/account/sms/verify", form, callback);
    }

    public String getVerifyMobile() {
        return verifyMobile;
    }

    public void requestStreamAuth(Context context, StreamCallback callback) {
        stream(context, "/stream/auth", callback);
    }

    public void requestStreamInfo(Context context, StreamCallback callback) {
        stream(context, "/stream/info", callback);
    }

    /** Only an account with a vertical-live (xy) id asks for stream auth. */
    public boolean shouldRequestStreamAuth() {
        return loggedIn && !TextUtils.isEmpty(userInfo.xid);
    }

    public void setStreamAuth(boolean isContinue, String rid, String authUrl) {
        streamContinue = isContinue;
        auth.rid = rid;
        streamAuthUrl = authUrl;
    }

    /** After a login: the vertical live room when stream auth let it go on, the host page otherwise. */
    public boolean shouldOpenStream() {
        return shouldRequestStreamAuth() && streamContinue;
    }

    public void setStreamServer(boolean isHost, String ip, String port) {
        streamHost = isHost;
        streamIp = ip;
        streamPort = port;
    }

    public void setAgreement(boolean show, String title, String content) {
        showAgreement = show;
        agreementTitle = title;
        agreementContent = content;
    }

    public boolean isShowAgreement() {
        return showAgreement;
    }

    public String getAgreementTitle() {
        return agreementTitle;
    }

    /** The agreement's text, as HTML. */
    public String getAgreementContent() {
        return agreementContent;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isAnchor() {
        return anchor;
    }

    public boolean isRoomManager() {
        return roomManager;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The anchor's room: the live servers key it by the anchor's rid. */
    public String getRoomId() {
        return userInfo.rid;
    }

    public RoomInfo getRoomInfo() {
        RoomInfo room = new RoomInfo();
        room.rid = userInfo.rid;
        return room;
    }

    public AnchorInfo getAnchorInfo() {
        AnchorInfo anchorInfo = new AnchorInfo();
        anchorInfo.id = userInfo.rid;
        return anchorInfo;
    }

    /** 1 for an account with a vertical-live (xy) id, which broadcasts in the xy room; 2 for a panda anchor. */
    public int getLiveType() {
        return TextUtils.isEmpty(userInfo.xid) ? 2 : 1;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Map<String, RoomConfig.Option> getAnchorGuides() {
        return roomConfig.options;
    }

    public RoomConfig.Detail getActivityPopup() {
        return roomConfig.detail;
    }

    public AccountResult getAuth() {
        return auth;
    }

    /** Keeps a page's cookie string ("a=1; b=2") as the session's cookies, for the account API. */
    public void setCookie(Context context, String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        HttpUrl url = HttpUrl.get(API);
        List<Cookie> list = new ArrayList<>();
        for (String pair : cookies.split(";")) {
            Cookie cookie = Cookie.parse(url, pair.trim() + "; Path=/");
            if (cookie != null) {
                list.add(cookie);
            }
        }
        NetImpl.getInstance().saveCookies(context.getApplicationContext(), list);
    }

    /** Forgets the account and its cookies. */
    public void clear() {
        if (context != null) {
            NetImpl.getInstance().clearCookies(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.panda.PSR.action.ON_USER_LOGOUT"));
        }
        userInfo = new UserInfo();
        auth = new AccountResult();
        channelId = "";
        loggedIn = anchor = roomManager = streamContinue = false;
        verifyToken = verifyMobile = "";
    }

    private void post(Context context, String path, Map<String, String> form, LoginCallback callback) {
        this.context = context.getApplicationContext();
        NetImpl.getInstance().postAsync(context, path, API + path, null, form, true, null, null, false, answer(callback));
    }

    private void stream(Context context, String path, final StreamCallback callback) {
        NetImpl.getInstance().getAsync(context, path, API + path, null, null, false, new Answer() {
            @Override
            void onData(JSONObject data) {
                JSONObject agreement = data.optJSONObject("agreement");
                if (agreement != null) {
                    setAgreement(true, agreement.optString("title"), agreement.optString("content"));
                } else {
                    setAgreement(false, "", "");
                }
                JSONObject popup = data.optJSONObject("popup");
                if (popup != null) {
                    setPopup(popup.optInt("type"), popup.optString("url"));
                }
                final boolean flag = data.optBoolean("continue", data.optBoolean("is_host"));
                final String first = data.has("rid") ? data.optString("rid") : data.optString("ip");
                final String second = data.has("auth_url") ? data.optString("auth_url") : data.optString("port");
                mainHandler.post(() -> callback.onSuccess(flag, first, second));
            }

            @Override
            void onError(String code, String msg) {
                mainHandler.post(() -> callback.onFailure(code, msg));
            }
        });
    }

    // The xy room's token and the promotion popup the stream answer names (type 1: shown once).
    private String xyTime = "";
    private String xyToken = "";
    private int popupType;
    private String popupUrl = "";

    public String getXyTime() {
        return xyTime;
    }

    public void setXyTime(String xyTime) {
        this.xyTime = xyTime;
    }

    public String getXyToken() {
        return xyToken;
    }

    public void setXyToken(String xyToken) {
        this.xyToken = xyToken;
    }

    public int getPopupType() {
        return popupType;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public void setPopup(int type, String url) {
        popupType = type;
        popupUrl = url;
    }

    /** No account: the program has no other guest. */
    public boolean isGuest() {
        return !loggedIn;
    }

    /** An account answer: its data is the account, which the session takes before the callback runs. */
    private Answer answer(final LoginCallback callback) {
        return new Answer() {
            @Override
            void onData(JSONObject data) {
                if (data.has("rid")) {
                    take(data);
                }
                mainHandler.post(callback::onSuccess);
            }

            @Override
            void onError(String code, String msg) {
                mainHandler.post(() -> callback.onFailure(code, msg));
            }
        };
    }

    private void take(JSONObject data) {
        UserInfo user = new UserInfo();
        user.rid = data.optString("rid");
        user.uid = user.rid;
        user.xid = data.optString("xid");
        user.nickName = data.optString("nickName");
        user.avatar = data.optString("avatar");
        user.email = data.optString("email");
        user.mobile = data.optString("mobile");
        user.time = data.optString("time");
        user.modifyTime = data.optString("modifyTime");
        user.status = data.optString("status", "0");
        userInfo = user;
        auth.rid = user.rid;
        auth.ptSign = data.optString("pt_sign", auth.ptSign);
        auth.ptTime = data.optString("pt_time", auth.ptTime);
        anchor = data.optBoolean("is_anchor");
        roomManager = data.optBoolean("is_manager");
        loggedIn = true;
        CookieStore store = ((PersistentCookieJar) NetImpl.getInstance().getCookieJar(context)).getCookieStore();
        List<Cookie> cookies = store.getCookies(HttpUrl.get(API));
        store.addAuthCookies(cookies);
        StringBuilder cookie = new StringBuilder();
        for (Cookie each : cookies) {
            cookie.append(cookie.length() == 0 ? "" : "; ").append(each.name()).append('=').append(each.value());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.panda.PSR.action.ON_USER_LOGIN")
                .putExtra("rid", user.rid).putExtra("cookie", cookie.toString()));
        RbiStatistics.setCore(2).attachWithTimer(context, user.uid, 1);
    }

    /** Reads the {errno, errmsg, data} envelope; a verification answer keeps its token and mobile. */
    private abstract class Answer implements Callback<ResponseBody> {
        abstract void onData(JSONObject data);

        abstract void onError(String code, String msg);

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                JSONObject json = new JSONObject(response.body().string());
                String errno = String.valueOf(json.optInt("errno", -1));
                JSONObject data = json.optJSONObject("data");
                if (!"0".equals(errno)) {
                    if (ERRNO_VERIFY.equals(errno) && data != null) {
                        verifyToken = data.optString("vtoken");
                        verifyMobile = data.optString("mobile");
                    }
                    onError(errno, json.optString("errmsg"));
                } else {
                    onData(data == null ? new JSONObject() : data);
                }
            } catch (Exception e) {
                onError(ERRNO_NETWORK, String.valueOf(e.getMessage()));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            onError(ERRNO_NETWORK, String.valueOf(t.getMessage()));
        }
    }
}
