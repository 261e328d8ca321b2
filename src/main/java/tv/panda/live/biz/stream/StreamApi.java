/*
 * Wraps the stream and chat endpoints of the broadcast screens over two hosts. Each public call
 * builds a URL and passes it to get with an Answer. get checks the envelope with parseResponse and
 * hands the Answer the data object, or an empty one when data is absent, so missing keys read as
 * "" or 0 instead of failing. getChatInfo and getBackupChatInfo take the same rid, appid, ts and
 * sign that getChatSignInfo returns. Calls that only tell the server something (video settings,
 * stream start and stop, chat events, conference stop) pass a null callback and an Answer that
 * does nothing.
 */
package tv.panda.live.biz.stream;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.bean.ChatServerInfo;
import tv.panda.live.biz.bean.ChatSignInfo;
import tv.panda.live.biz.bean.stream.StreamParams;
import tv.panda.live.panda.rtc.entity.ConferenceRoom;
import tv.panda.live.util.Triple3;
import tv.panda.session.AppSession;

/**
 * The stream servers' API of the live screens (stream address, chat servers, stream reports): the
 * anchor's RTMP address, the room's chat sign and chat servers (and the backup ones), the encoder
 * settings of the broadcast, its start and stop, and its co-hosting (conference) with a viewer.
 */
public class StreamApi extends PandaBiz {
    private static final String API = "https://api.m.live.example";
    private static final String STREAM_API = "https://m.api.streaming.example";
    private static final StreamApi instance = new StreamApi();

    public static StreamApi getInstance() {
        return instance;
    }

    public interface RtmpCallback extends Callback {
        void onSuccess(String rtmpUrl, String streamKey);
    }

    public interface AddressCallback extends Callback {
        void onSuccess(String rtmpAddress, String rtmpPath, String roomId);
    }

    public interface ChatSignInfoCallback extends Callback {
        void onSuccess(ChatSignInfo info);
    }

    public interface ChatInfoCallback extends Callback {
        void onSuccess(ChatServerInfo info);
    }

    public interface BackupChatInfoCallback extends Callback {
        void onSuccess(ChatServerInfo info);
    }

    public interface ConferenceStatusCallback extends Callback {
        void onSuccess(boolean enabled);
    }

    public interface ConferenceCallback extends Callback {
        void onSuccess(ConferenceRoom room);
    }

    /**
     * Receives the data object of a successful envelope. It is never null, since get puts an empty
     * object in place of a missing one.
     */
    private interface Answer {
        void on(JSONObject data);
    }

    /** The logged-in anchor's RTMP server address and a new stream key. */
    public void getRtmpAddress(Context context, String tag, final RtmpCallback callback) {
        get(context, tag, STREAM_API + "/stream/rtmp", callback,
                data -> post(() -> callback.onSuccess(data.optString("rtmp_address"), data.optString("rtmp_path"))));
    }

    /** The RTMP address of the anchor's broadcast in the chosen channel, with the room it goes to. */
    public void fetchRtmpAddress(Context context, String tag, AppSession.AnchorInfo anchorInfo, String channelId,
                                 final AddressCallback callback) {
        get(context, tag, STREAM_API + "/stream/rtmp?rid=" + anchorInfo.id + "&channelid=" + channelId, callback,
                data -> post(() -> callback.onSuccess(data.optString("rtmp_address"), data.optString("rtmp_path"), data.optString("roomid"))));
    }

    /**
     * First step of the chat connection: its rid, appid, ts and sign are the four values that
     * getChatInfo and getBackupChatInfo send back through chatUrl.
     */
    public void getChatSignInfo(Context context, String tag, String roomId, String rid, final ChatSignInfoCallback callback) {
        get(context, tag, API + "/chat_sign?roomid=" + roomId + "&rid=" + rid, callback, data -> {
            final ChatSignInfo info = new ChatSignInfo();
            info.rid = data.optString("rid");
            info.appId = data.optString("appid");
            info.timestamp = data.optString("ts");
            info.sign = data.optString("sign");
            post(() -> callback.onSuccess(info));
        });
    }

    /**
     * Same query as the backup call; only the path differs, and both read the answer with
     * chatInfo.
     */
    public void getChatInfo(Context context, String tag, String rid, String appId, String timestamp, String sign,
                            final ChatInfoCallback callback) {
        get(context, tag, chatUrl("/chat_info", rid, appId, timestamp, sign), callback, data -> {
            final ChatServerInfo info = chatInfo(data);
            post(() -> callback.onSuccess(info));
        });
    }

    public void getBackupChatInfo(Context context, String tag, String rid, String appId, String timestamp, String sign,
                                  final BackupChatInfoCallback callback) {
        get(context, tag, chatUrl("/chat_info_backup", rid, appId, timestamp, sign), callback, data -> {
            final ChatServerInfo info = chatInfo(data);
            post(() -> callback.onSuccess(info));
        });
    }

    /** Tells the stream server the encoder settings of the room's broadcast. */
    public void uploadVideoSettings(Context context, String roomId, StreamParams params) {
        get(context, "uploadVideoSettings", API + "/stream_params?roomid=" + roomId + "&width=" + params.width + "&height="
                + params.height + "&bitrate=" + params.bitrate + "&fps=" + params.fps + "&profile=" + params.profile
                + "&source=" + params.source, null, data -> { });
    }

    /**
     * Builds the query from the map in its iteration order, each entry as key=value joined by &.
     * Example: {roomid=1, rid=2} contributes roomid=1 and rid=2. The answer is not read and no
     * callback is passed.
     */
    public void reportStreamStart(Context context, String tag, Map<String, String> data) {
        StringBuilder url = new StringBuilder(API + "/stream_start?");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            url.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        get(context, tag, url.toString(), null, answer -> { });
    }

    /**
     * No callback is passed and the Answer ignores the data, so the caller learns nothing of the
     * outcome.
     */
    public void reportStreamStop(Context context, String tag) {
        get(context, tag, API + "/stream_stop", null, data -> { });
    }

    /** Reports a state of the room's chat connection (result "1" connected ... "10" an error). */
    public void reportDanmakuEvent(Context context, String rid, String roomId, String server, String result, String status,
                                   String errCode, String errDesc) {
        get(context, "reportDanmakuEvent", API + "/danmaku_report?rid=" + rid + "&roomid=" + roomId + "&server=" + server
                + "&result=" + result + "&status=" + status + "&errcode=" + errCode + "&errdesc=" + errDesc, null, data -> { });
    }

    /** Whether viewers may co-host in the room now (roomstatus 1). */
    public void getConferenceStatus(Context context, String tag, String roomId, final ConferenceStatusCallback callback) {
        get(context, tag, API + "/conference_status?roomid=" + roomId, callback,
                data -> post(() -> callback.onSuccess(data.optInt("roomstatus") == 1)));
    }

    /** Takes viewer rid's co-host request: the RTC room and the anchor's token to join it. */
    public void connectConference(Context context, String tag, String roomId, String rid, final ConferenceCallback callback) {
        get(context, tag, API + "/conference_connect?roomid=" + roomId + "&rid=" + rid, callback, data -> {
            // userId, roomName and roomToken are read as strings; a missing key gives an empty
            // string rather than an error.
            final ConferenceRoom room = new ConferenceRoom();
            room.userId = data.optString("userId");
            room.roomName = data.optString("roomName");
            room.roomToken = data.optString("roomToken");
            post(() -> callback.onSuccess(room));
        });
    }

    /** Ends the room's co-hosting, so the co-host leaves. */
    public void stopConference(Context context, String tag, String roomId) {
        get(context, tag, API + "/conference_stop?roomid=" + roomId, null, data -> { });
    }

    /**
     * Example: path /chat_info with rid 7, appid a, ts 100 and sign s gives
     * API/chat_info?rid=7&appid=a&ts=100&sign=s.
     */
    private static String chatUrl(String path, String rid, String appId, String timestamp, String sign) {
        return API + path + "?rid=" + rid + "&appid=" + appId + "&ts=" + timestamp + "&sign=" + sign;
    }

    /**
     * Shared by the main and the backup chat info calls. The answer carries rid, appid, ts and
     * sign beside the address list.
     */
    private static ChatServerInfo chatInfo(JSONObject data) {
        ChatServerInfo info = new ChatServerInfo();
        JSONArray addrs = data.optJSONArray("addrs");
        // The array is sized from addrs, so a missing list gives a zero-length array, not null.
        // With three addrs it holds three strings in server order.
        info.addresses = new String[addrs == null ? 0 : addrs.length()];
        for (int i = 0; i < info.addresses.length; i++) {
            info.addresses[i] = addrs.optString(i);
        }
        info.rid = data.optString("rid");
        info.appId = data.optString("appid");
        info.timestamp = data.optString("ts");
        info.sign = data.optString("sign");
        return info;
    }

    /**
     * The single request path of the class. callback may be null for the fire-and-forget calls,
     * and answer runs only after parseResponse's first value is true.
     */
    private void get(Context context, String tag, String url, final Callback callback, final Answer answer) {
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                if (result.first) {
                    JSONObject data = result.third.optJSONObject("data");
                    // Putting an empty object in place of missing data keeps every Answer free of
                    // null checks.
                    answer.on(data == null ? new JSONObject() : data);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }
}
