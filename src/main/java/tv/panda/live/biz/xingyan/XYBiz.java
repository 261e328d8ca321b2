/*
 * Base class of the xingyan API facades, and the facade for the xy room's own calls. Most public
 * methods go through call, which builds a query map with params and sends a GET or a POST (form
 * body) to the xy host. call then checks the envelope with parseResponse and hands its data
 * object, or an empty one, to a DataReader; a reader that throws is logged and reported as the
 * UNKNOWN error, so readers reject bad data by throwing. Readers build beans and give them to the
 * callback through post. The network-check calls instead sign their query with makeSign and go
 * through NetImpl's sync methods, and getConfig fills localConfig, which getLocalConfig copies out
 * under the same lock.
 */
package tv.panda.live.biz.xingyan;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.gift.Permission;
import tv.panda.live.biz.bean.gift.UserInfo;
import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.biz.bean.pagination.FanBean;
import tv.panda.live.biz.bean.pagination.PageResult;
import tv.panda.live.biz.bean.rank.RankBean;
import tv.panda.live.biz.bean.ranking.RankInfo;
import tv.panda.live.biz.bean.ranking.RankList;
import tv.panda.live.biz.bean.roomlist.RoomItem;
import tv.panda.live.biz.bean.roomlist.RoomList;
import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.biz.bean.xycq.XycqInfoList;
import tv.panda.live.biz.bean.xycq.XycqMatch;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.util.SignedResult;
import tv.panda.live.util.Triple3;

/**
 * Base of the xingyan API facades: requests with query maps or bodies, and the request sign; and
 * the xy room's own calls (ranks, guards, cards, gags and roles, fans, managers, online users, love
 * task), answered from the envelope's data on the main thread.
 */
public class XYBiz extends PandaBiz {

    /**
     * Host that call, getGifts, uploadCover and the network-check calls put in front of every xy
     * path.
     */
    private static final String XY_API = "https://m.api.streaming.example";
    /**
     * Created lazily by getInstance; subclasses reach the protected constructor instead.
     */
    private static XYBiz instance;
    /** The room config last fetched: image keys to their URLs. */
    private final ArrayMap<String, String> localConfig = new ArrayMap<>();

    /**
     * Filled by getHostGuardList from one item of the guard list. The string fields start empty,
     * so an item built elsewhere has no null strings.
     */
    public static class GuardItem {
        public String rid = "";
        public String avatar = "";
        public String nickName = "";
        public String days = "";
        public String levelIcon = "";
        public int level;
        /** 1 while the guard is in the room. */
        public int status;
        /** An empty cell that fills a page. */
        public boolean placeholder;
    }

    /**
     * Filled by getGuardBadge: total and topmost as ints (0 when missing), and guardIcon from the
     * answer's icon key.
     */
    public static class GuardBadge {
        public int total;
        public int topmost;
        public String guardIcon = "";
    }

    /**
     * Filled by getGuardConfig. rules starts as an empty list, so an answer without rules yields
     * no lines rather than null.
     */
    public static class GuardRule {
        public String info = "";
        public List<String> rules = new ArrayList<>();
    }

    public interface UserListCallback extends Callback {
        void onSuccess(List<RankBean> list);
    }

    public interface ConfigCallback extends Callback {
        void onSuccess(ArrayMap<String, String> data);
    }

    public interface GuardListCallback extends Callback {
        void onSuccess(int count, List<GuardItem> guards);
    }

    public interface GuardBadgeCallback extends Callback {
        void onSuccess(GuardBadge badge);
    }

    public interface GuardRuleCallback extends Callback {
        void onSuccess(GuardRule rule);
    }

    public interface HostInfoCallback extends Callback {
        void onSuccess(UserInfo info);
    }

    public interface GagGetCallback extends Callback {
        void onSuccess(boolean isForbid);
    }

    public interface GagCallback extends Callback {
        void onSuccess();
    }

    public interface GagAddCallback extends Callback {
        void onSuccess();
    }

    /**
     * deleteGag passes true whenever the answer checks out; the boolean carries nothing from the
     * answer.
     */
    public interface GagDeleteCallback extends Callback {
        void onSuccess(boolean done);
    }

    public interface RoomRoleCallback extends Callback {
        void onSuccess(Permission permission);
    }

    public interface WatchListCallback extends Callback {
        void onSuccess(PageResult result);
    }

    public interface ManagerListCallback extends Callback {
        void onSuccess(RoomList list);
    }

    public interface UserRankCallback extends Callback {
        void onSuccess(List<RoomUserBean> users);
    }

    public interface LoveRankCallback extends Callback {
        void onSuccess(List<RankInfo> ranks);
    }

    public interface LoveStatusCallback extends Callback {
        void onSuccess(RankList tasks);
    }

    /**
     * createGuessing calls exactly one of these two methods, chosen by the answer's reconnect
     * flag.
     */
    public interface GuessingCreateCallback extends Callback {
        void onCreated();

        /** A round of the anchor was going already: it goes on. */
        void onReconnected();
    }

    public interface GuessingEnterCallback extends Callback {
        void onSuccess(XycqInfoList list);
    }

    public interface GuessingBeginCallback extends Callback {
        void onResult(XycqMatch match);
    }

    public interface ChatListCallback extends Callback {
        void onSuccess(ArrayList<ChatMessage> messages);
    }

    public interface SendMessageCallback extends Callback {
        void onSuccess(String messageId);
    }

    /**
     * May throw. call catches any exception from read, logs it and reports the UNKNOWN error,
     * which is how readers such as userInfo, enterGuessing and beginGuessing reject data they
     * can't parse.
     */
    private interface DataReader {
        void read(JSONObject data) throws Exception;
    }

    protected XYBiz() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops a second thread that also saw null from building another.
     */
    public static XYBiz getInstance() {
        if (instance == null) {
            synchronized (XYBiz.class) {
                if (instance == null) {
                    instance = new XYBiz();
                }
            }
        }
        return instance;
    }

    /**
     * Signs a request of the room: the MD5 (hex) of key, rid, ptTime and plat. Without a rid or a
     * ptTime there is nothing to sign and the first value is false; the caller reports that.
     */
    protected SignedResult<Boolean, String> makeSign(Context context, String key, String rid, String ptTime,
                                                     String plat, Callback callback) {
        // Both rid and ptTime are part of the signed text. An empty or null one returns false
        // before any hashing.
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(ptTime)) {
            return new SignedResult<>(false, null);
        }
        try {
            // The signed text is the plain concatenation key + rid + ptTime + plat in UTF-8, so
            // the same four values give the same sign.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((key + rid + ptTime + plat).getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two lowercase hex digits: byte -1
            // becomes ff and 10 becomes 0a. MD5's 16 bytes give a 32-character sign.
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return new SignedResult<>(true, sign.toString());
        } catch (Exception e) {
            Logger.error("XYBiz", e);
            return new SignedResult<>(false, null);
        }
    }

    public interface HostListCallback extends Callback {
        void onSuccess(tv.panda.live.biz.bean.stream.HostListInfo info);
    }

    /**
     * The hosts and pages the network check tries, read on the calling (worker) thread: returned,
     * and handed to the callback when there is one. Null when they can't be had.
     */
    public tv.panda.live.biz.bean.stream.HostListInfo getHostList(Context context, String tag, String rid, String ptTime,
                                                                  String plat, String version, String guid,
                                                                  final HostListCallback callback) {
        // A sign failure is reported here as UNKNOWN and ends the call with null before any
        // request is made.
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, callback);
        if (!signRes.first) {
            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
            return null;
        }
        // The query carries rid, pt_time, _plat and sign from signedParams, plus __version and
        // guid.
        Map<String, String> params = signedParams(rid, ptTime, plat, signRes.second);
        params.put("__version", version);
        params.put("guid", guid);
        // The request goes through getSync and its response is read right here, which is why this
        // method can return the info. answer.first is the response given to parseResponse.
        android.util.Pair<retrofit2.Response<ResponseBody>, ? extends Exception> answer = NetImpl.getInstance()
                .getSync(context, tag, XY_API + "/netcheck/hostlist", params, null, false);
        tv.panda.live.util.Triple3<Boolean, tv.panda.live.biz.bean.ApiError, org.json.JSONObject> res = parseResponse(answer.first, callback);
        if (!res.first) {
            return null;
        }
        org.json.JSONObject data = res.third.optJSONObject("data");
        // Without a data object there are no hosts to return, so the answer counts as UNKNOWN.
        if (data == null) {
            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
            return null;
        }
        final tv.panda.live.biz.bean.stream.HostListInfo info = new tv.panda.live.biz.bean.stream.HostListInfo();
        info.hosts = new java.util.ArrayList<>();
        org.json.JSONArray hosts = data.optJSONArray("hosts");
        // Each host's ping count and port are ints, 0 when missing. trace is true only for the
        // value 1.
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            org.json.JSONObject item = hosts.optJSONObject(i);
            tv.panda.live.biz.bean.stream.HostListInfo.Host host = new tv.panda.live.biz.bean.stream.HostListInfo.Host();
            host.host = item.optString("host");
            host.pingCount = item.optInt("ping");
            host.port = item.optInt("port");
            host.trace = item.optInt("trace") == 1;
            info.hosts.add(host);
        }
        info.requests = new java.util.ArrayList<>();
        org.json.JSONArray requests = data.optJSONArray("requests");
        // requests are read as strings in server order; a missing array leaves the list empty, not
        // null.
        for (int i = 0; requests != null && i < requests.length(); i++) {
            info.requests.add(requests.optString(i));
        }
        // The callback is optional here. A caller that only wants the return value passes null,
        // and nothing is posted.
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(info);
                }
            });
        }
        return info;
    }

    /** Uploads the network check's result (JSON text) as a form; the answer is not read. */
    public void uploadHostListResult(Context context, String tag, String rid, String xid, String ptTime, String plat,
                                     String version, String result) {
        // There is no callback here, so a sign failure just returns without a request or any
        // report.
        SignedResult<Boolean, String> signRes = makeSign(context, "", rid, ptTime, plat, null);
        if (!signRes.first) {
            return;
        }
        // Same signed base as getHostList, with xid, __version and the result JSON text added.
        Map<String, String> params = signedParams(rid, ptTime, plat, signRes.second);
        params.put("xid", xid);
        params.put("__version", version);
        params.put("result", result);
        // postSync's return value is not kept, so the upload's outcome is not read.
        NetImpl.getInstance().postSync(context, tag, XY_API + "/netcheck/upload", params, true, null, null, false, null);
    }

    public interface AgreeCallback extends Callback {
        void onAgreeSuccess();
    }

    /** The anchor accepts the broadcaster agreement. */
    public void postAgreement(Context context, String tag, final AgreeCallback callback) {
        // POSTs ac=agree. The answer's data is ignored and onAgreeSuccess is posted.
        call(context, tag, "/anchor/agreement", params("ac", "agree"), true, callback, data -> post(callback::onAgreeSuccess));
    }

    public interface PushUrlCallback extends Callback {
        void onSuccess(String masterPushUrl, String slavePushUrl, String xyId);
    }

    /** The addresses the room's broadcast is pushed to: a master, a slave, and the room's xy id. */
    public void getPushUrl(Context context, String tag, String rid, String ptTime, String appPlat, String version,
                           final PushUrlCallback callback) {
        // GET with rid, pt_time, app_plat and __version. The platform key is app_plat here, while
        // streamState and pushDelay send _plat.
        call(context, tag, "/stream/pushurl", params("rid", rid, "pt_time", ptTime, "app_plat", appPlat, "__version", version),
                false, callback, data -> {
                    // master and slave are the two push addresses and xid the room's xy id; a
                    // missing key gives an empty string.
                    final String master = data.optString("master");
                    final String slave = data.optString("slave");
                    final String xyId = data.optString("xid");
                    post(() -> callback.onSuccess(master, slave, xyId));
                });
    }

    /** The welfare activity of the room: whether it runs, whether its entrance shows, the poll interval (s). */
    public static class PacketInfo {
        public int activityState;
        public int entranceState;
        public long interval;
    }

    /** The welfare stage: progress of the current step, the diamonds raised, its group; or a red packet's coins. */
    public static class LuckInfo {
        public long current;
        public long stepMax;
        public long exp;
        public String group = "";
        public int packetValue;
    }

    public interface LuckStageCallback extends Callback {
        void onSuccess(LuckInfo info);
    }

    /** The welfare stage of the caller's room. */
    public void getLuckStage(Context context, String tag, final LuckStageCallback callback) {
        // GET with no query of its own. The answer's current, stepmax, exp and group fill the four
        // stage fields.
        call(context, tag, "/luck/stage", params(), false, callback, data -> {
            final LuckInfo info = new LuckInfo();
            info.current = data.optLong("current");
            info.stepMax = data.optLong("stepmax");
            info.exp = data.optLong("exp");
            info.group = data.optString("group");
            post(() -> callback.onSuccess(info));
        });
    }

    /** Takes the room's next red packet: its coins (packetValue), 0 when there is none. */
    public void getRedPacketStatus(Context context, String tag, final LuckStageCallback callback) {
        // Sent as a POST. Only packetValue is set; the other LuckInfo fields keep 0 and the empty
        // group.
        call(context, tag, "/luck/packet", params(), true, callback, data -> {
            final LuckInfo info = new LuckInfo();
            info.packetValue = data.optInt("packet");
            post(() -> callback.onSuccess(info));
        });
    }

    /**
     * locality may be null, because getLocality reads it with a null default.
     */
    public static class LocalityInfo {
        public String locality;
    }

    public interface LocalityCallback extends Callback {
        void onSuccess(LocalityInfo info);
    }

    public interface VisitReportCallback extends Callback {
        void onSuccess();
    }

    public interface EditRoomCallback extends Callback {
        void onSuccess();
    }

    public interface EditUserInfoCallback extends Callback {
        void onSuccess();
    }

    public interface CoverStatusCallback extends Callback {
        /** status -1 none, 0 waiting for review, 1 passed, 2 refused; url of the cover under review. */
        void onSuccess(int status, String url);
    }

    /** Calls url (a task the server counts) and ignores the answer. */
    public void reportUrl(Context context, String tag, String url) {
        // Both outcomes are ignored, so the caller learns nothing of success or failure.
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /** Shows the room's locality: the place at location ("longitude,latitude"). */
    public void getLocality(Context context, String tag, String location, final LocalityCallback callback) {
        call(context, tag, "/room/locality", params("location", location), true, callback, data -> {
            final LocalityInfo info = new LocalityInfo();
            // null rather than an empty string when the answer has no locality key.
            info.locality = data.optString("locality", null);
            post(() -> callback.onSuccess(info));
        });
    }

    /** Hides the room's locality. */
    public void reportVisit(Context context, String tag, final VisitReportCallback callback) {
        // POSTs to the locality close path. The answer carries nothing, so only onSuccess is
        // posted.
        call(context, tag, "/room/locality/close", params(), true, callback, data -> post(callback::onSuccess));
    }

    /** Renames the room of the anchor userId. */
    public void editRoom(Context context, String tag, String userId, String title, final EditRoomCallback callback) {
        // POSTs userid and name. A null title goes out as an empty name, because params turns null
        // values into "".
        call(context, tag, "/room/edit", params("userid", userId, "name", title), true, callback, data -> post(callback::onSuccess));
    }

    /** Sets the anchor's signature. */
    public void editUserInfo(Context context, String tag, String signature, final EditUserInfoCallback callback) {
        call(context, tag, "/user/edit", params("signature", signature), true, callback, data -> post(callback::onSuccess));
    }

    /** The review of the room's newest cover. */
    public void getCoverStatus(Context context, String tag, final CoverStatusCallback callback) {
        call(context, tag, "/room/cover/status", params(), false, callback, data -> {
            // status defaults to -1 (none) when the key is missing, and url is then "".
            final int status = data.optInt("status", -1);
            final String url = data.optString("url");
            post(() -> callback.onSuccess(status, url));
        });
    }

    public interface SuperQuestionCallback extends Callback {
        void onSuccess(tv.panda.live.biz.bean.quiz.Quiz quiz);
    }

    /** What the server says of an answer: right, wrong, or already answered. */
    public enum AnswerStatus {
        SUCCESS, FAILURE, REPEAT
    }

    public interface AnswerCallback extends Callback {
        void onSuccess(AnswerStatus status);
    }

    /** The super quiz question qid, with its options. */
    public void getSuperQuestion(Context context, String tag, String qid, final SuperQuestionCallback callback) {
        call(context, tag, "/xueba/question", params("qid", qid), false, callback, data -> {
            final tv.panda.live.biz.bean.quiz.Quiz quiz = new tv.panda.live.biz.bean.quiz.Quiz();
            // Quiz.parse reads the question and options from the data object; anything it throws
            // becomes UNKNOWN through call.
            quiz.parse(data);
            post(() -> callback.onSuccess(quiz));
        });
    }

    /** Answers question qid with the option number; status 1 is right, 2 answered before, else wrong. */
    public void submitAnswer(Context context, String tag, String qid, String answer, final AnswerCallback callback) {
        call(context, tag, "/xueba/answer", params("qid", qid, "answer", answer), true, callback, data -> {
            int status = data.optInt("status");
            // Example: status 1 gives SUCCESS, 2 gives REPEAT, and 0, 3 or a missing status give
            // FAILURE.
            final AnswerStatus res = status == 1 ? AnswerStatus.SUCCESS : status == 2 ? AnswerStatus.REPEAT : AnswerStatus.FAILURE;
            post(() -> callback.onSuccess(res));
        });
    }

    // The live room's own calls: room info, gift and task switches, the stream's state on the
    // server, the cover, stickers, push delay and the rock-paper-scissors game.

    /** The weekly gift entrance of the room: shown unless status is 0, its icon and the page it opens. */
    public static class GiftWeekly {
        public int status;
        public String iconUrl = "";
        public String url = "";
    }

    /**
     * The three beans are parsed from one data object by requestRoomInfo.
     */
    public interface RoomInfoCallback extends Callback {
        void onSuccess(tv.panda.live.biz.bean.gift.RoomInfo roomInfo, tv.panda.live.biz.bean.gift.VideoInfo videoInfo,
                       tv.panda.live.biz.bean.gift.HostInfo hostInfo);
    }

    public interface GiftAnchorConfCallback extends Callback {
        void onSuccess(boolean enableGift, boolean enableFullScreenGift);
    }

    /** Only failures are told: code "0" when the love task has nothing to say. */
    public interface TaskStatusCallback extends Callback {
    }

    /**
     * Shared by the five stream-state calls; success carries no data.
     */
    public interface BackCallback extends Callback {
        void onSuccess();
    }

    public interface TextCallback extends Callback {
        void onSuccess(String text);
    }

    public interface ActivityStatusCallback extends Callback {
        void onSuccess(GiftWeekly giftWeekly, PacketInfo packetInfo);
    }

    public interface UploadCoverCallback extends Callback {
        void onSuccess(String coverUrl);
    }

    public interface CoverApplyCallback extends Callback {
        void onSuccess();
    }

    public interface StickerListListener extends Callback {
        void onSuccess(tv.panda.live.biz.bean.sticker.StickerList stickers);
    }

    /**
     * Has no success method: pushDelay only reports failures to it.
     */
    public interface PushDelayListener extends Callback {
    }

    /**
     * isHave is true when the answer's open flag equals 1.
     */
    public interface GameConfigListener extends Callback {
        void onSuccess(boolean isHave);
    }

    public interface ReadyNumListener extends Callback {
        void onSuccess(int num);
    }

    /** The room of anchor xid: its room, video and host parts. */
    public void requestRoomInfo(Context context, String tag, String xid, final RoomInfoCallback callback) {
        call(context, tag, "/room/info", params("xid", xid), false, callback, data -> {
            final tv.panda.live.biz.bean.gift.RoomInfo room = new tv.panda.live.biz.bean.gift.RoomInfo();
            final tv.panda.live.biz.bean.gift.VideoInfo video = new tv.panda.live.biz.bean.gift.VideoInfo();
            final tv.panda.live.biz.bean.gift.HostInfo host = new tv.panda.live.biz.bean.gift.HostInfo();
            // Room and host must both parse or the whole answer is UNKNOWN. The || stops early, so
            // the host is not parsed when the room fails, and the video part's result is not
            // checked.
            if (!room.parse(data) || !host.parse(data)) {
                notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                return;
            }
            video.parse(data);
            post(() -> callback.onSuccess(room, video, host));
        });
    }

    /** Whether the anchor's room shows gifts, and full-screen gift animations. */
    public void getGiftAnchorConf(Context context, String tag, final GiftAnchorConfCallback callback) {
        call(context, tag, "/gift/anchorconf", params(), false, callback, data -> {
            // Each switch is on only when its value is 1; 0 or a missing key means off.
            final boolean gift = data.optInt("gift") == 1;
            final boolean fullScreen = data.optInt("fullscreen") == 1;
            post(() -> callback.onSuccess(gift, fullScreen));
        });
    }

    /** The love task's notice: an answer with a notice is told as a failure with code 1 and the notice. */
    public void getTaskStatus(Context context, String tag, final TaskStatusCallback callback) {
        call(context, tag, "/love/notify", params(), false, callback, data -> {
            final String notice = data.optString("notice");
            // Every good answer ends as a notifyError: code "0" with an empty notice, or code "1"
            // with the notice as the message.
            notifyError(TextUtils.isEmpty(notice) ? "0" : "1", notice, callback);
        });
    }

    /** The room's broadcast started (connect), paused, pushed again, reconnected or ended (disconnect). */
    public void connect(Context context, String tag, String rid, String ptTime, String plat, BackCallback callback) {
        // The five state calls differ only in the path segment that streamState appends.
        streamState(context, tag, "connect", rid, ptTime, plat, callback);
    }

    public void pause(Context context, String tag, String rid, String ptTime, String plat, BackCallback callback) {
        streamState(context, tag, "pause", rid, ptTime, plat, callback);
    }

    public void repush(Context context, String tag, String rid, String ptTime, String plat, BackCallback callback) {
        streamState(context, tag, "repush", rid, ptTime, plat, callback);
    }

    public void reconnect(Context context, String tag, String rid, String ptTime, String plat, BackCallback callback) {
        streamState(context, tag, "reconnect", rid, ptTime, plat, callback);
    }

    public void disconnect(Context context, String tag, String rid, String ptTime, String plat, BackCallback callback) {
        streamState(context, tag, "disconnect", rid, ptTime, plat, callback);
    }

    private void streamState(Context context, String tag, String state, String rid, String ptTime, String plat,
                             final BackCallback callback) {
        // Example: pause POSTs rid, pt_time and _plat to XY_API/stream/pause. Success carries no
        // data.
        call(context, tag, "/stream/" + state, params("rid", rid, "pt_time", ptTime, "_plat", plat), true, callback,
                data -> post(callback::onSuccess));
    }

    /** The room's own share title, when its anchor set one. */
    public void requestToolShare(Context context, String tag, final TextCallback callback) {
        call(context, tag, "/room/share", params(), false, callback, data -> {
            // title is "" when the answer has no title, since optString defaults to empty.
            final String title = data.optString("title");
            post(() -> callback.onSuccess(title));
        });
    }

    /** The weekly gift and the welfare activity of room hostRid (anchor xid); each is null when the room has none. */
    public void getTempStatus(Context context, String tag, String xid, String hostRid, final ActivityStatusCallback callback) {
        call(context, tag, "/room/tempstatus", params("xid", xid, "hostid", hostRid), false, callback, data -> {
            // Each part is built only when its object is in the answer, so the callback can get
            // null for either part or for both.
            JSONObject weekly = data.optJSONObject("weekly");
            JSONObject packet = data.optJSONObject("packet");
            final GiftWeekly giftWeekly = weekly == null ? null : new GiftWeekly();
            if (giftWeekly != null) {
                giftWeekly.status = weekly.optInt("status");
                giftWeekly.iconUrl = weekly.optString("icon");
                giftWeekly.url = weekly.optString("url");
            }
            final PacketInfo packetInfo = packet == null ? null : new PacketInfo();
            if (packetInfo != null) {
                packetInfo.activityState = packet.optInt("activity");
                packetInfo.entranceState = packet.optInt("entrance");
                packetInfo.interval = packet.optLong("interval");
            }
            post(() -> callback.onSuccess(giftWeekly, packetInfo));
        });
    }

    /** Uploads the image file at path as the room's new cover; the answer is its URL. */
    public void uploadCover(Context context, String tag, String path, final UploadCoverCallback callback) {
        java.io.File file = new java.io.File(path);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), file))
                .build();
        // Sent through requestWithBody rather than call, because the body is a multipart form, not
        // a parameter map. There are no params, so only the multipart body carries data.
        requestWithBody(context, tag, XY_API + "/room/cover/upload", null, null, false, null, body, false,
                new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        Triple3<Boolean, ?, JSONObject> result = parseResponse(response, callback);
                        // data stays null when the envelope failed, so the else branch below
                        // reports UNKNOWN only for a good envelope that has no url.
                        JSONObject data = result.first ? result.third.optJSONObject("data") : null;
                        if (data != null && !TextUtils.isEmpty(data.optString("url"))) {
                            final String url = data.optString("url");
                            post(() -> callback.onSuccess(url));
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

    /** Puts the uploaded cover at url up for review as the room's cover. */
    public void applyCover(Context context, String tag, String url, final CoverApplyCallback callback) {
        // POSTs the URL that uploadCover returned. Success carries no data.
        call(context, tag, "/room/cover/apply", params("url", url), true, callback, data -> post(callback::onSuccess));
    }

    /** The stickers the anchor can put on the camera picture. */
    public void getExpressionList(Context context, String tag, final StickerListListener callback) {
        call(context, tag, "/sticker/list", params(), false, callback, data -> {
            // StickerParser does all the reading; anything it throws becomes UNKNOWN through call.
            final tv.panda.live.biz.bean.sticker.StickerList list = tv.panda.live.biz.bean.sticker.StickerParser.parse(data);
            post(() -> callback.onSuccess(list));
        });
    }

    /** Reports the broadcast's place ("lng=..&lat=..") or upload speed ("upspeed=N"). */
    public void pushDelay(Context context, String tag, String rid, String ptTime, String plat, String version,
                          String message, PushDelayListener callback) {
        // The reader does nothing, because PushDelayListener has no success method; only failures
        // reach the caller. The message goes out as msg, e.g. "upspeed=512".
        call(context, tag, "/stream/delay", params("rid", rid, "pt_time", ptTime, "_plat", plat, "__version", version,
                "msg", message), true, callback, data -> {
        });
    }

    /** Whether the rock-paper-scissors game is open to the anchor. */
    public void checkGameConf(Context context, String tag, final GameConfigListener callback) {
        call(context, tag, "/guessing/config", params(), false, callback, data -> {
            // open 1 means the game is available; any other value, or none, means it is not.
            final boolean open = data.optInt("open") == 1;
            post(() -> callback.onSuccess(open));
        });
    }

    /** How many viewers wait to play the game with the anchor. */
    public void getReadyNum(Context context, String tag, final ReadyNumListener callback) {
        call(context, tag, "/guessing/ready", params(), false, callback, data -> {
            final int num = data.optInt("num");
            post(() -> callback.onSuccess(num));
        });
    }

    /**
     * The base query of the signed network-check calls. It returns a new HashMap, so callers add
     * their own keys to it.
     */
    private Map<String, String> signedParams(String rid, String ptTime, String plat, String sign) {
        Map<String, String> params = new java.util.HashMap<>();
        params.put("rid", rid);
        params.put("pt_time", ptTime);
        params.put("_plat", plat);
        params.put("sign", sign);
        return params;
    }

    /**
     * Protected GET hook: call and getGifts both send through it, and a subclass can override it.
     */
    protected void requestWithQuery(Context context, String tag, String url, Map<String, String> params,
                                    Map<String, String> headers, boolean addCommonParams,
                                    retrofit2.Callback<ResponseBody> callback) {
        NetImpl.getInstance().getAsync(context, tag, url, params, headers, addCommonParams, callback);
    }

    /**
     * POST through NetImpl.postAsync, whose arguments these are in the same order.
     */
    protected void requestWithBody(Context context, String tag, String url, Map<String, String> urlParams,
                                   Map<String, String> params, boolean inBody, Map<String, String> headers,
                                   MultipartBody body, boolean addCommonParams,
                                   retrofit2.Callback<ResponseBody> callback) {
        NetImpl.getInstance().postAsync(context, tag, url, urlParams, params, inBody, headers, body,
                addCommonParams, callback);
    }

    /**
     * UTF-8 form encoding: a space becomes + and & becomes %26. The checked exception reaches the
     * caller.
     */
    protected String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Takes key, value pairs in order. A null value becomes "", an odd trailing key is dropped,
     * and a repeated key keeps its last value. Example: params("a", "1", "b") gives {a=1}.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return map;
    }

    /** A call of the xy API; reader takes the answer's data (an empty object when it has none). */
    private void call(Context context, String tag, String path, Map<String, String> params, boolean post,
                      final Callback callback, final DataReader reader) {
        // Built before the branch, so the GET and POST paths share one handler.
        retrofit2.Callback<ResponseBody> answer = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Triple3<Boolean, ?, JSONObject> result = parseResponse(response, callback);
                // When the envelope fails, the reader is not run and nothing more happens here.
                if (result.first) {
                    JSONObject data = result.third.optJSONObject("data");
                    try {
                        // An absent data object becomes an empty one, so readers see missing keys
                        // as defaults instead of hitting null.
                        reader.read(data == null ? new JSONObject() : data);
                    } catch (Exception e) {
                        Logger.error("XYBiz", e);
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        };
        // POST puts params in the form body (inBody true), while GET puts them in the query.
        // Neither adds common params.
        if (post) {
            requestWithBody(context, tag, XY_API + path, null, params, true, null, null, false, answer);
        } else {
            requestWithQuery(context, tag, XY_API + path, params, null, false, answer);
        }
    }

    /** The gift rank of room rid for type "day", "week" or "total", highest first. */
    public void getXYRank(Context context, String type, String tag, String rid, final UserListCallback callback) {
        call(context, tag, "/xy/rank", params("rid", rid, "type", type), false, callback, data -> {
            JSONArray items = data.optJSONArray("items");
            final List<RankBean> list = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                // getJSONObject throws on an item that is not an object, which fails the whole
                // rank as UNKNOWN rather than skipping that item.
                list.add(RankBean.parse(items.getJSONObject(i)));
            }
            post(() -> callback.onSuccess(list));
        });
    }

    /** Fetches the room config and keeps it for getLocalConfig. */
    public void getConfig(Context context, String tag, final ConfigCallback callback) {
        call(context, tag, "/xy/config", params(), false, callback, data -> {
            final ArrayMap<String, String> config = new ArrayMap<>();
            // Every top-level key of data becomes one config entry with its value as a string; a
            // nested object is kept as its JSON text.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, data.optString(key));
            }
            // localConfig is replaced inside the posted Runnable, before the callback runs. clear
            // then putAll drops any key the new answer lacks.
            post(() -> {
                synchronized (localConfig) {
                    localConfig.clear();
                    localConfig.putAll((Map<String, String>) config);
                }
                callback.onSuccess(config);
            });
        });
    }

    /** The config getConfig fetched last; empty before. */
    public ArrayMap<String, String> getLocalConfig(Context context) {
        synchronized (localConfig) {
            // Returns a copy taken under the lock, so callers can't change the stored config and a
            // later getConfig doesn't change their copy.
            return new ArrayMap<>(localConfig);
        }
    }

    /** The guards of room rid: their number and the guards. */
    public void getHostGuardList(Context context, String tag, String rid, final GuardListCallback callback) {
        call(context, tag, "/guard/list", params("rid", rid), false, callback, data -> {
            JSONArray items = data.optJSONArray("items");
            final List<GuardItem> guards = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                GuardItem guard = new GuardItem();
                guard.rid = json.optString("rid");
                guard.avatar = json.optString("avatar");
                guard.nickName = json.optString("nickName");
                guard.days = json.optString("days");
                guard.levelIcon = json.optString("levelicon");
                guard.level = json.optInt("level");
                guard.status = json.optInt("status");
                guards.add(guard);
            }
            // total falls back to the number of guards read when the answer has no total: 3 items
            // and no total give 3.
            final int total = data.optInt("total", guards.size());
            post(() -> callback.onSuccess(total, guards));
        });
    }

    public void getGuardBadge(Context context, String tag, String rid, final GuardBadgeCallback callback) {
        call(context, tag, "/guard/badge", params("rid", rid), false, callback, data -> {
            final GuardBadge badge = new GuardBadge();
            badge.total = data.optInt("total");
            badge.topmost = data.optInt("topmost");
            badge.guardIcon = data.optString("icon");
            post(() -> callback.onSuccess(badge));
        });
    }

    public void getGuardConfig(Context context, String tag, final GuardRuleCallback callback) {
        call(context, tag, "/guard/config", params(), false, callback, data -> {
            final GuardRule rule = new GuardRule();
            rule.info = data.optString("info");
            JSONArray rules = data.optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                rule.rules.add(rules.getString(i));
            }
            post(() -> callback.onSuccess(rule));
        });
    }

    /**
     * Shared by the user card and the host card. Both GET /user/info and differ only in the query.
     * A card that UserInfo can't parse is thrown and reported as UNKNOWN.
     */
    private void userInfo(Context context, String tag, Map<String, String> params, final HostInfoCallback callback) {
        call(context, tag, "/user/info", params, false, callback, data -> {
            final UserInfo info = new UserInfo();
            if (!info.parse(data.toString())) {
                throw new IllegalArgumentException("user info");
            }
            post(() -> callback.onSuccess(info));
        });
    }

    /** The card (type) of user rid in the room of host hostRid. */
    public void getUserInfo(Context context, String tag, String rid, String hostRid, HostInfoCallback callback, int type) {
        // type goes out as its decimal text, e.g. 2 as "2"; a null hostRid goes as an empty
        // hostid.
        userInfo(context, tag, params("rid", rid, "hostid", hostRid, "type", String.valueOf(type)), callback);
    }

    /** The anchor's own card (type 2), with the guard badge and count it shows. */
    public void getHostInfo(Context context, String tag, String xid, String guardIcon, int guardCount,
                            HostInfoCallback callback, int type) {
        // A null guardIcon goes out as an empty guard_url, and guardCount goes as its decimal
        // text.
        userInfo(context, tag, params("xid", xid, "guard_url", guardIcon, "guard_count", String.valueOf(guardCount),
                "type", String.valueOf(type)), callback);
    }

    /** Whether user rid may not speak in room xid. */
    public void getGag(Context context, String tag, String rid, String xid, final GagGetCallback callback) {
        call(context, tag, "/room/gag", params("rid", rid, "xid", xid), false, callback, data -> {
            // forbid is false when the key is missing.
            final boolean forbid = data.optBoolean("forbid");
            post(() -> callback.onSuccess(forbid));
        });
    }

    public void addGag(Context context, String tag, String rid, String xid, final GagCallback callback) {
        call(context, tag, "/room/gag/add", params("rid", rid, "xid", xid), true, callback,
                data -> post(callback::onSuccess));
    }

    public void deleteGag(Context context, String tag, String rid, String xid, final GagDeleteCallback callback) {
        // Success is always told as true, so the boolean holds nothing from the answer.
        call(context, tag, "/room/gag/delete", params("rid", rid, "xid", xid), true, callback,
                data -> post(() -> callback.onSuccess(true)));
    }

    /** The role of user rid in room xid. */
    public void getRoomRole(Context context, String tag, String rid, String xid, final RoomRoleCallback callback) {
        call(context, tag, "/room/role", params("rid", rid, "xid", xid), false, callback, data -> {
            final Permission permission = new Permission();
            // Permission reads the data object's JSON text.
            permission.parse(data.toString());
            post(() -> callback.onSuccess(permission));
        });
    }

    /** Makes user rid a manager of room xid. */
    public void addRoleInRoom(Context context, String tag, String xid, String rid, final GagAddCallback callback) {
        // Takes xid before rid in its arguments, but sends the same rid and xid query as the gag
        // calls. Add and delete both use GagAddCallback.
        call(context, tag, "/room/role/add", params("rid", rid, "xid", xid), true, callback,
                data -> post(callback::onSuccess));
    }

    public void delRoleInRoom(Context context, String tag, String xid, String rid, final GagAddCallback callback) {
        call(context, tag, "/room/role/delete", params("rid", rid, "xid", xid), true, callback,
                data -> post(callback::onSuccess));
    }

    /** The anchor's fans, count of them from offset. */
    public void getWatchList(Context context, String tag, int offset, int count, final WatchListCallback callback) {
        call(context, tag, "/fans/list", params("offset", String.valueOf(offset), "limit", String.valueOf(count)),
                false, callback, data -> {
                    final PageResult result = new PageResult();
                    // The answer's total goes into pageIndex and its count into pageCount. Each
                    // item is read by FanBean.parse, and an item that is not an object fails the
                    // page as UNKNOWN.
                    result.pageIndex = data.optInt("total");
                    result.pageCount = data.optInt("count");
                    JSONArray items = data.optJSONArray("items");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        result.items.add(FanBean.parse(items.getJSONObject(i)));
                    }
                    post(() -> callback.onSuccess(result));
                });
    }

    /** A page (from 1) of the anchor's room managers. */
    public void getManagerList(Context context, String tag, int page, final ManagerListCallback callback) {
        call(context, tag, "/room/managers", params("page", String.valueOf(page)), false, callback, data -> {
            final RoomList list = new RoomList();
            // page, pagesize and total come from the answer, not from the page argument.
            list.page = data.optInt("page");
            list.pageSize = data.optInt("pagesize");
            list.total = data.optInt("total");
            JSONArray items = data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                RoomItem item = new RoomItem();
                // Each manager is carried in a RoomItem: rid in title, avatar in subtitle, level
                // icon in icon, level in count and nick name in url.
                item.title = json.optString("rid");
                item.subtitle = json.optString("avatar");
                item.icon = json.optString("levelicon");
                item.count = json.optInt("level");
                item.url = json.optString("nickName");
                list.items.add(item);
            }
            post(() -> callback.onSuccess(list));
        });
    }

    /** The users in room rid (of anchor xid), at most size of them; version is the API's path. */
    public void requestRoomUserList(Context context, String tag, String version, String xid, String rid, int size,
                                    final UserRankCallback callback) {
        // version is put in front of the path: "/v2" gives XY_API/v2/room/users. size goes out as
        // its decimal text.
        call(context, tag, version + "/room/users", params("xid", xid, "rid", rid, "size", String.valueOf(size)),
                false, callback, data -> {
                    JSONArray items = data.optJSONArray("items");
                    final List<RoomUserBean> users = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        users.add(RoomUserBean.parse(items.getJSONObject(i)));
                    }
                    post(() -> callback.onSuccess(users));
                });
    }

    /** The love-task rank of the anchor rid. */
    public void getLoveRank(Context context, String tag, String rid, final LoveRankCallback callback) {
        call(context, tag, "/love/rank", params("rid", rid), false, callback, data -> {
            JSONArray items = data.optJSONArray("items");
            final List<RankInfo> ranks = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                RankInfo info = new RankInfo();
                info.rank = json.optInt("rank");
                info.score = json.optInt("score");
                info.type = json.optInt("level");
                info.level = json.optInt("level");
                info.nickName = json.optString("nickName");
                info.avatar = json.optString("avatar");
                info.icon = json.optString("levelicon");
                ranks.add(info);
            }
            post(() -> callback.onSuccess(ranks));
        });
    }

    /**
     * The love tasks of the anchor rid: each one's title (kept in avatar), icon URL (nickName),
     * text (title), progress (level of rank) and whether it is finished (count 1).
     */
    public void getLoveStatus(Context context, String tag, String rid, final LoveStatusCallback callback) {
        call(context, tag, "/love/status", params("rid", rid), false, callback, data -> {
            final RankList tasks = new RankList();
            JSONArray items = data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                RankList.RankItem item = new RankList.RankItem();
                item.nickName = json.optString("icon");
                item.avatar = json.optString("title");
                item.title = json.optString("desc");
                item.level = json.optInt("done");
                item.rank = json.optInt("target");
                item.count = json.optBoolean("finished") ? 1 : 0;
                tasks.items.add(item);
            }
            post(() -> callback.onSuccess(tasks));
        });
    }

    /** Starts a rock-paper-scissors round of the anchor, or finds the one going on. */
    public void createGuessing(Context context, String tag, final GuessingCreateCallback callback) {
        call(context, tag, "/guessing/create", params(), true, callback, data -> {
            // reconnect true leads to onReconnected; false or missing leads to onCreated.
            final boolean going = data.optBoolean("reconnect");
            post(() -> {
                if (going) {
                    callback.onReconnected();
                } else {
                    callback.onCreated();
                }
            });
        });
    }

    /** The users who joined the round of the anchor xid; end 1 ends the round. */
    public void enterGuessing(Context context, String tag, String xid, int end, final GuessingEnterCallback callback) {
        // end goes out as its decimal text. A list that XycqInfoList can't parse is thrown and
        // becomes UNKNOWN through call.
        call(context, tag, "/guessing/users", params("xid", xid, "end", String.valueOf(end)), false, callback, data -> {
            final XycqInfoList list = new XycqInfoList();
            if (!list.parse(data)) {
                throw new IllegalArgumentException("users");
            }
            post(() -> callback.onSuccess(list));
        });
    }

    /** Plays the round against user rid: both picks and who won. */
    public void beginGuessing(Context context, String tag, String rid, final GuessingBeginCallback callback) {
        call(context, tag, "/guessing/begin", params("rid", rid), true, callback, data -> {
            final XycqMatch match = new XycqMatch();
            // A match that fails to parse becomes UNKNOWN through call's catch, so onResult gets
            // only parsed matches.
            if (!match.parse(data)) {
                throw new IllegalArgumentException("match");
            }
            post(() -> callback.onResult(match));
        });
    }

    /**
     * The messages between the anchor xid and user rid: with isPush those after msgId, else the
     * newest count of them.
     */
    public void getOnePersonChatList(Context context, String tag, boolean isPush, String rid, String xid, String msgId,
                                     int count, final ChatListCallback callback) {
        // push is sent as "1" or "0", and a null msgId goes out as an empty msgid.
        call(context, tag, "/chat/list", params("rid", rid, "xid", xid, "msgid", msgId, "push", isPush ? "1" : "0",
                "limit", String.valueOf(count)), false, callback, data -> {
                    JSONArray items = data.optJSONArray("items");
                    final ArrayList<ChatMessage> messages = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        messages.add(chatMessage(items.getJSONObject(i)));
                    }
                    post(() -> callback.onSuccess(messages));
                });
    }

    /**
     * Shared by the one-person list and the conversation list; getChatList sets nick name, badge
     * and level on top of it.
     */
    private static ChatMessage chatMessage(JSONObject json) {
        ChatMessage message = new ChatMessage(json.optString("type"), json.optString("msgid"),
                json.optString("text"), json.optLong("time"));
        message.rid = json.optString("rid");
        message.avatar = json.optString("official");
        message.tip = json.optString("avatar");
        message.giftName = json.optString("link");
        message.giftUrl = json.optString("open");
        return message;
    }

    /**
     * The conversations of the anchor xid, newest first: each as its newest message, with the
     * user's nick name, level and guard badge.
     */
    public void getChatList(Context context, String tag, String xid, final ChatListCallback callback) {
        call(context, tag, "/chat/conversations", params("xid", xid), false, callback, data -> {
            JSONArray items = data.optJSONArray("items");
            final ArrayList<ChatMessage> list = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                ChatMessage message = chatMessage(json);
                message.extra = json.optString("nickName");
                message.giftId = json.optString("badge");
                message.levelIcon = json.optString("levelicon");
                message.count = json.optInt("level");
                // isSelf is true only when the message type is a2u.
                message.isSelf = "a2u".equals(message.msgType);
                list.add(message);
            }
            post(() -> callback.onSuccess(list));
        });
    }

    /** Sends text from the anchor xid to user rid; the answer is the message's id. */
    public void sendMessageViaNetWork(Context context, String tag, String rid, String xid, String text,
                                      final SendMessageCallback callback) {
        // POSTs rid, xid and text. The new message's id comes back as msgid, and is "" when
        // missing.
        call(context, tag, "/chat/send", params("rid", rid, "xid", xid, "text", text), true, callback,
                data -> {
                    final String id = data.optString("msgid");
                    post(() -> callback.onSuccess(id));
                });
    }

    // The room info view's calls: its activities (ads), gift list, default danmu tips and warning.

    public interface ActivityListCallback extends Callback {
        void onSuccess(List<tv.panda.live.biz.bean.user.SimpleUser> actList);
    }

    public interface GiftListCallback extends Callback {
        void onSuccess(List<tv.panda.live.biz.bean.gift.GiftImageBean> giftList, String json);
    }

    /** A default tip line of the danmu list and its colour. */
    public static class DanMuMessage {
        public String text;
        public String color;
    }

    public interface ToolStartMsgCallback extends Callback {
        void onSuccess(List<DanMuMessage> dataList);
    }

    public interface RoomWarningCallback extends Callback {
        void onSuccess(tv.panda.live.biz.bean.gift.Warning info);
    }

    /** The activities of room xid: each one's image in nickName, its link in levelIcon, its title in rid. */
    public void getActivityList(Context context, String tag, String xid, final ActivityListCallback callback) {
        call(context, tag, "/activity/list", params("xid", xid), false, callback, data -> {
            JSONArray items = data.optJSONArray("items");
            final List<tv.panda.live.biz.bean.user.SimpleUser> list = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                tv.panda.live.biz.bean.user.SimpleUser act = new tv.panda.live.biz.bean.user.SimpleUser();
                act.nickName = item.optString("img");
                act.levelIcon = item.optString("url");
                act.rid = item.optString("title");
                list.add(act);
            }
            post(() -> callback.onSuccess(list));
        });
    }

    /** The gift list of room rid, each gift's Android icons by use; json is the whole answer, as the gift animation reads it. */
    public void getGifts(Context context, String tag, String rid, final GiftListCallback callback) {
        // Goes through requestWithQuery instead of call, because data here is an array, which
        // call's reader would get as an empty object.
        requestWithQuery(context, tag, XY_API + "/gift/list", params("rid", rid), null, false,
                new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        Triple3<Boolean, ?, JSONObject> result = parseResponse(response, callback);
                        if (result.first) {
                            JSONArray items = result.third.optJSONArray("data");
                            final List<tv.panda.live.biz.bean.gift.GiftImageBean> gifts = new ArrayList<>();
                            for (int i = 0; items != null && i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                tv.panda.live.biz.bean.gift.GiftImageBean gift = new tv.panda.live.biz.bean.gift.GiftImageBean();
                                gift.id = item.optString("id");
                                gift.effective = item.optInt("effective");
                                JSONObject icon = item.optJSONObject("icon");
                                JSONObject icons = icon == null ? null : icon.optJSONObject("android");
                                // keys is null when there is no icon or no android entry, which
                                // ends the loop at once. Each android key maps to its icon URL.
                                for (Iterator<String> keys = icons == null ? null : icons.keys(); keys != null && keys.hasNext(); ) {
                                    String key = keys.next();
                                    gift.icons.put(key, icons.optString(key));
                                }
                                gifts.add(gift);
                            }
                            // The whole envelope, not just its data, is passed on as text.
                            final String json = result.third.toString();
                            post(() -> callback.onSuccess(gifts, json));
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
                    }
                });
    }

    /** The tip lines the danmu list shows before the first message. */
    public void getToolStartMsg(Context context, String tag, final ToolStartMsgCallback callback) {
        call(context, tag, "/tool/startmsg", params(), false, callback, data -> {
            JSONArray items = data.optJSONArray("items");
            final List<DanMuMessage> list = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                DanMuMessage message = new DanMuMessage();
                // Each item is fetched with getJSONObject, so an item that is not an object fails
                // the whole list as UNKNOWN.
                message.text = items.getJSONObject(i).optString("text");
                message.color = items.getJSONObject(i).optString("color");
                list.add(message);
            }
            post(() -> callback.onSuccess(list));
        });
    }

    /** Whether room xid is warned now: warning 1 with who warned it and why. */
    public void getWarning(Context context, String tag, String xid, final RoomWarningCallback callback) {
        call(context, tag, "/room/warning", params("xid", xid), false, callback, data -> {
            final tv.panda.live.biz.bean.gift.Warning warning = new tv.panda.live.biz.bean.gift.Warning();
            // Warning parses the data object's JSON text.
            warning.parse(data.toString());
            post(() -> callback.onSuccess(warning));
        });
    }
}
