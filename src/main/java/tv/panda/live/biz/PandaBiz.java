package tv.panda.live.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.bean.PtTokenInfo;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.util.Triple3;
import tv.panda.session.AppSession;

/**
 * Base of the API facades. Requests go through NetImpl; answers carry the envelope
 * {errno, errmsg, data}, where errno 0 is success and anything else goes to the caller's
 * Callback.onFailure with the answer's errno and errmsg. Results are handed to the main thread.
 */
public abstract class PandaBiz {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Failures of this side (transport, unreadable answer), told apart from the server's errnos.
     */
    public enum Error {
        UNKNOWN("-1", "数据错误"),
        NETWORK("-2", "网络错误");

        private final String code;
        private final String msg;

        Error(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String code() {
            return code;
        }

        public String msg() {
            return msg;
        }
    }

    public interface Callback {
        void onFailure(String errno, String errmsg);
    }

    /** The session's cookies as one Cookie header ("a=1; b=2"). */
    public static String getCookies(Context context) {
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : NetImpl.getInstance().getCookies(context)) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.name()).append('=').append(cookie.value());
        }
        return header.toString();
    }

    /** Whether the account uid is the logged-in one and registered as an anchor. */
    public static boolean isRegistered(String uid) {
        AppSession session = AppSession.getInstance();
        return session.isAnchor() && !TextUtils.isEmpty(uid) && uid.equals(session.getUserInfo().uid);
    }

    public interface PtTokenCallback extends Callback {
        void onSuccess(PtTokenInfo info);
    }

    private static final String PT_TOKEN_URL = "https://m.api.streaming.example/pt/token";

    /**
     * An id the servers hand out: not empty and not "0".
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !"0".equals(id);
    }

    /**
     * GET of the url (its query included); the callback runs on a NetImpl worker thread.
     */
    protected void request(Context context, String tag, String url, retrofit2.Callback<ResponseBody> callback) {
        NetImpl.getInstance().getAsync(context, tag, url, null, null, false, callback);
    }

    /**
     * Reads the envelope. The first value is true only for errno 0; otherwise the failure has
     * already been sent to the callback and the second value holds it.
     */
    protected Triple3<Boolean, ApiError, JSONObject> parseResponse(Response<ResponseBody> response, Callback callback) {
        if (response == null || !response.isSuccessful() || response.body() == null) {
            return fail(new ApiError(Error.NETWORK.code(), Error.NETWORK.msg()), null, callback);
        }
        JSONObject json;
        try {
            json = new JSONObject(response.body().string());
        } catch (Exception e) {
            Logger.error("PandaBiz", e);
            return fail(new ApiError(Error.UNKNOWN.code(), Error.UNKNOWN.msg()), null, callback);
        }
        String errno = json.optString("errno", null);
        if (errno == null) {
            return fail(new ApiError(Error.UNKNOWN.code(), Error.UNKNOWN.msg()), json, callback);
        }
        if (!"0".equals(errno)) {
            return fail(new ApiError(errno, json.optString("errmsg")), json, callback);
        }
        return Triple3.of(true, null, json);
    }

    private Triple3<Boolean, ApiError, JSONObject> fail(ApiError error, JSONObject json, Callback callback) {
        notifyError(error.errno, error.errmsg, callback);
        return Triple3.of(false, error, json);
    }

    /**
     * Calls callback.onFailure on the main thread; a null callback is skipped.
     */
    protected void notifyError(final String errno, final String errmsg, final Callback callback) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(errno, errmsg);
                }
            });
        }
    }

    /** Asks the token the mall and gift servers take from the logged-in anchor. */
    public void requestPtToken(Context context, String tag, final PtTokenCallback callback) {
        request(context, tag, PT_TOKEN_URL, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                JSONObject data = result.first ? result.third.optJSONObject("data") : null;
                if (data != null) {
                    final PtTokenInfo info = new PtTokenInfo();
                    info.time = data.optString("xy_time");
                    info.token = data.optString("xy_token");
                    post(() -> callback.onSuccess(info));
                } else if (result.first) {
                    notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /** Cancels the requests made with tag. */
    public void cancelRequest(Object tag) {
        NetImpl.getInstance().cancel(tag);
    }

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
