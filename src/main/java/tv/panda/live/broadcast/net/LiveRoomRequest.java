package tv.panda.live.broadcast.net;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.panda.live.broadcast.net.http.IHttpRequestEvent;
import tv.panda.live.broadcast.net.info.ChatInfo;
import tv.panda.live.broadcast.net.info.ResultMsgInfo;
import tv.panda.live.net.dispatch.NetImpl;

/**
 * The live room requests of the recorder, sent with the login's cookies; the answer goes to the
 * event on the HTTP client's thread.
 */
public class LiveRoomRequest {
    private static final String CHAT_INFO_URL = "https://m.api.streaming.example/chat/info";
    private final IHttpRequestEvent event;

    public LiveRoomRequest(IHttpRequestEvent event) {
        this.event = event;
    }

    /** The chat info of the room; read the answer with readGetChatInfo. */
    public void sendGetChatInfo(String roomId, final String contextData) {
        OkHttpClient client = NetImpl.getInstance().getClient();
        if (client == null) {
            event.onResponse(false, "", contextData);
            return;
        }
        HttpUrl url = HttpUrl.get(CHAT_INFO_URL).newBuilder().addQueryParameter("roomid", roomId).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } finally {
                    response.close();
                }
                event.onResponse(response.isSuccessful(), body, contextData);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                event.onResponse(false, String.valueOf(e.getMessage()), contextData);
            }
        });
    }

    /** Fills chatInfo from a chat info answer that info has read; false when it holds none. */
    public static boolean readGetChatInfo(String result, ResultMsgInfo info, ChatInfo chatInfo) {
        JSONObject data = info.data;
        if (info.errno != 0 || data == null) {
            return false;
        }
        chatInfo.rid = data.optString("rid");
        chatInfo.appid = data.optString("appid");
        chatInfo.ts = data.optString("ts");
        chatInfo.sign = data.optString("sign");
        chatInfo.authtype = data.optString("authtype");
        JSONArray addrs = data.optJSONArray("addrs");
        for (int i = 0; addrs != null && i < addrs.length(); i++) {
            chatInfo.addrs.add(addrs.optString(i));
        }
        return true;
    }
}
