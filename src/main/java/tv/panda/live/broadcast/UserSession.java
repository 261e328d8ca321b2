package tv.panda.live.broadcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.session.AppSession;

/**
 * The login manager of the recorder and share screens: the account the program logged in
 * (AppSession) as the anchor of its room, which is known by the anchor's rid, and the RTMP address
 * the stream API hands that anchor for a broadcast.
 */
public class UserSession {
    private static final String RTMP_URL = "https://m.api.streaming.example/stream/rtmp";
    /** Answers GetRtmpAddress with the bundle's "err" (0 when the address came) and "msg". */
    public static final int MSG_RTMP_ADDRESS = 261;
    public static final int ERR_NOT_LOGGED_IN = -1000;
    public static final int ERR_NETWORK = -1;

    private static UserSession instance;

    public static class UserInfo {
        public long rid;
        public String rtmpAddress = "";
        public String rtmpPath = "";
    }

    private final UserInfo userInfo = new UserInfo();

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /** The logged-in anchor (rid 0 before a login) with the last RTMP address it was given. */
    public UserInfo GetUserInfo() {
        String rid = getRoomId();
        userInfo.rid = TextUtils.isEmpty(rid) ? 0 : Long.parseLong(rid);
        return userInfo;
    }

    public String getRoomId() {
        return AppSession.getInstance().isLoggedIn() ? AppSession.getInstance().getUserInfo().rid : "";
    }

    /** Asks the stream API, with the login's cookies, for the broadcast's RTMP address and path. */
    public void GetRtmpAddress(final Handler handler) {
        OkHttpClient client = NetImpl.getInstance().getClient();
        if (client == null || !AppSession.getInstance().isLoggedIn()) {
            answer(handler, ERR_NOT_LOGGED_IN, "未登录");
            return;
        }
        client.newCall(new Request.Builder().url(RTMP_URL).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int errno = json.optInt("errno", ERR_NETWORK);
                    if (errno == 0) {
                        JSONObject data = json.getJSONObject("data");
                        userInfo.rtmpAddress = data.getString("rtmp_address");
                        userInfo.rtmpPath = data.getString("rtmp_path");
                    }
                    answer(handler, errno, json.optString("errmsg"));
                } catch (Exception e) {
                    answer(handler, ERR_NETWORK, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                answer(handler, ERR_NETWORK, String.valueOf(e.getMessage()));
            }
        });
    }

    private static void answer(Handler handler, int err, String msg) {
        Message message = handler.obtainMessage(MSG_RTMP_ADDRESS);
        Bundle bundle = new Bundle();
        bundle.putInt("err", err);
        bundle.putString("msg", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
