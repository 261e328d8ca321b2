/*
 * Holds one process-wide link to the room socket and fans its messages out to listeners registered
 * by interface. connect gathers the host's cookies into one header string, gives the room id as
 * token and starts the client with this object as callback. onDataReceived takes each packet's
 * "msg", parses it and calls dispatch, which handles the event limits and the assist commands
 * itself and hands every other type to dispatchRoom. All listeners live in one map from interface
 * to a copy-on-write list, so a listener may be added or removed during a delivery without
 * breaking the loop.
 */
package tv.panda.live.push.xingyan;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.panda.packet.PacketBody;
import tv.panda.client.ClientListener;
import tv.panda.util.AppInfo;
import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.biz.bean.quiz.QuizRule;
import tv.panda.live.biz.bean.xycq.XycqUser;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.push.message.BambooMessage;
import tv.panda.live.push.message.BanMessage;
import tv.panda.live.push.message.ChatMessage;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.push.message.GuardMessage;
import tv.panda.live.push.message.LimitConfig;
import tv.panda.live.push.message.NoticeMessage;
import tv.panda.live.push.message.RateConfig;
import tv.panda.live.push.message.RequestUser;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.push.message.SystemNotice;
import tv.panda.util.DeviceIdUtil;

/**
 * The live room's socket: the PandaSocket client carries it, signed in with the session cookie of
 * the socket host. Room messages arrive as chat packets whose "msg" is the message JSON
 * {type, from, to, data}; each type goes to the listeners of its kind, on the socket's thread.
 * A guard purchase is posted on the EventBus as a GuardMessage.
 */
public class XySocketManager implements ClientListener {
    /**
     * Tag for the Logger lines from the connection callbacks and from failed packets.
     */
    private static final String TAG = "XySocketManager";
    /**
     * Used in connect only to ask the cookie jar for this host's cookies, which form the Cookie
     * string given to the client.
     */
    private static final String SOCKET_HOST = "https://sock.gate.live.example/";
    /**
     * halloween and monster messages carry event limits in data; dispatch handles them before
     * dispatchRoom is reached.
     */
    public static final String TYPE_HALLOWEEN = "halloween";
    public static final String TYPE_MONSTER = "monster";
    /** Remote assist commands: the assist ended, take a screenshot, test a speed, new push parameters. */
    public static final String TYPE_ASSIST_END = "assist_end";
    /**
     * Any type starting with "assist_" goes to the CommandListeners, and these four are the ones
     * acted on.
     */
    public static final String TYPE_ASSIST_SCREENSHOT = "assist_screenshot";
    public static final String TYPE_ASSIST_SPEED = "assist_speed";
    public static final String TYPE_ASSIST_PARAMS = "assist_params";
    /** Room messages: chat, gift, bamboo, notice, a user entering or leaving (XyMessageListener). */
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_BAMBOO = "bamboo";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_ENTER = "enter";
    public static final String TYPE_LEAVE = "leave";
    /**
     * person_num data holds the room's xid and a count num.
     */
    public static final String TYPE_PERSON_NUM = "person_num";
    /**
     * system_notice data is parsed into a SystemNotice for the NoticeListeners.
     */
    public static final String TYPE_SYSTEM_NOTICE = "system_notice";
    /** A warning to the room (ban) and its end. */
    public static final String TYPE_ROOM_ADJUST = "room_adjust";
    public static final String TYPE_ROOM_ADJUST_REMOVE = "room_adjust_remove";
    /** A paid (consumption) barrage; its data is the barrage JSON. */
    public static final String TYPE_BARRAGE = "barrage";
    /**
     * quiz data is parsed into a QuizRule for the XueBaiListeners.
     */
    public static final String TYPE_QUIZ = "quiz";
    /**
     * star data gives xid and starval.
     */
    public static final String TYPE_STAR = "star";
    /**
     * group data gives optname.
     */
    public static final String TYPE_GROUP = "group";
    /** The wulin event: the room's new standing, or a sign to load it again. */
    public static final String TYPE_WULIN = "wulin";
    public static final String TYPE_WULIN_REFRESH = "wulin_refresh";
    /** Rock-paper-scissors: a user asks to play, joins, leaves. */
    public static final String TYPE_CQ_REQUEST = "cq_request";
    public static final String TYPE_CQ_JOIN = "cq_join";
    public static final String TYPE_CQ_LEAVE = "cq_leave";
    /**
     * guard is posted to the EventBus and reaches no listener of this class.
     */
    public static final String TYPE_GUARD = "guard";
    /** New push parameters to reconnect with; the room's pushing forbidden until an end time. */
    public static final String TYPE_RECONNECT = "reconnect";
    /**
     * forbid data gives xid, endtime and reason.
     */
    public static final String TYPE_FORBID = "forbid";
    /** A user's new one-to-one chat message to the anchor. */
    public static final String TYPE_CHAT_IM = "chat_im";

    /**
     * Made lazily by getInstance, one per process.
     */
    private static XySocketManager instance;

    /** The listeners by their kind (the listener interface they were added as). */
    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();
    /**
     * The room id from connect; it is the client token and appears in the connect log, and it is
     * null after disconnect.
     */
    private String rid;
    /**
     * Set by joinRoom and only logged here; person_num, star and forbid take their xid from the
     * message instead.
     */
    private String xid;

    public interface HalloweenListener {
        /**
         * The RateConfig keeps its own default for any of maxstep, step, max and current that is
         * missing from data.
         */
        void onHalloweenUpdate(RateConfig bean);
    }

    public interface HitMonsterListener {
        /**
         * Built from data's step, max, current and lefttime, each field left at its default when
         * its key is absent.
         */
        void onPushUpdate(LimitConfig bean);
    }

    /** The remote assist's commands to the anchor's app. */
    public interface CommandListener {
        void onOptimizeFinished();

        /**
         * url comes from data, and is "" when absent.
         */
        void onScreenshotRequested(String url);

        void onSpeedTest(String type, String url);

        /**
         * Each number is 0 and pushUrl is "" when data lacks the key; bit comes from the "bitrate"
         * key.
         */
        void onPushParams(int fps, int bit, int width, int height, String pushUrl);
    }

    /** The room's chat, notice, entry, gift and bamboo messages; json is the gift's room message. */
    public interface XyMessageListener {
        /**
         * The chat, notice, enter/leave, gift and bamboo objects are parsed from the whole
         * message, not only its data, and every listener gets the same instance.
         */
        void onChatMessage(ChatMessage msg);

        void onNoticeMessage(NoticeMessage msg);

        /**
         * Called for both enter and leave messages.
         */
        void onRoomMessage(RoomMessage msg);

        /**
         * json is the entire message as a string, type and from/to included.
         */
        void onGiftMessage(GiftMessage msg, String json);

        void onBambooMessage(BambooMessage msg);
    }

    /** Also hears each gift with its room message as it came (buffer). */
    public interface GiftListener extends XyMessageListener {
        /**
         * For a gift it runs after every onGiftMessage of that delivery, with the same string and
         * object.
         */
        void onGiftArrived(String buffer, GiftMessage msg);
    }

    public interface PersonNumListener {
        /**
         * xid comes from the message's data, and num is 0 when absent.
         */
        void onPersonNum(String xid, int num);
    }

    public interface NoticeListener {
        void onNotice(SystemNotice notice);
    }

    public interface RoomAdjustListener {
        /**
         * The BanMessage is parsed from data; room_adjust_remove fills the same class for the
         * RoomAdjustRemoveListeners.
         */
        void onRoomAdjust(BanMessage roomAdjust);
    }

    public interface RoomAdjustRemoveListener {
        void onRoomAdjustRemove(BanMessage roomAdjust);
    }

    /** A paid barrage's JSON as it came. */
    public interface RawMessageListener {
        /**
         * Called for barrage messages with data as a JSON string, not the whole message.
         */
        void onWulinMessage(String msg);
    }

    public interface XueBaiListener {
        void onQuizRule(QuizRule bean);
    }

    public interface StarListener {
        /**
         * Both values are strings from data, "" when absent.
         */
        void onStar(String xid, String starValue);
    }

    public interface GroupListener {
        void onGroup(String optname);
    }

    /** A user asks to play rock-paper-scissors. */
    public interface ForbidListener {
        /**
         * Given a RequestUser parsed from a cq_request's data.
         */
        void onRequestUser(RequestUser requestUser);
    }

    public interface WulinListener {
        /**
         * setEntertainmentInfo gets the parsed data of a wulin message; refreshEntertainment is
         * called on wulin_refresh and carries nothing.
         */
        void setEntertainmentInfo(EntertainmentInfo entertainmentInfo);

        void refreshEntertainment();
    }

    public interface UserJoinListener {
        /**
         * The XycqUser comes from cq_join's data; cq_leave fills the same type for the
         * UserLeaveListeners.
         */
        void onUserJoin(XycqUser user);
    }

    public interface UserLeaveListener {
        void onUserLeave(XycqUser user);
    }

    public interface ReconnectListener {
        /**
         * Values come from data's fps, bitrate, width, height and url, as 0 or "" when missing.
         */
        void onReconnect(int fps, int bitrate, int width, int height, String pushUrl);
    }

    /** The room may not push until time. */
    public interface EndTimeListener {
        /**
         * time is data's endtime string as sent, not parsed.
         */
        void onForbidden(String xid, String time, String reason);
    }

    /** A user wrote to the anchor in the one-to-one chat. */
    public interface ChatImListener {
        /**
         * Carries nothing from the message.
         */
        void onChatImArrived();
    }

    /**
     * synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized XySocketManager getInstance() {
        if (instance == null) {
            instance = new XySocketManager();
        }
        return instance;
    }

    /** Opens the room's socket for the room rid with the session cookie of the socket host. */
    public void connect(Context context, String rid) {
        // Kept for the log in onConnectionEstablished.
        this.rid = rid;
        PandaSocketClient client = PandaSocketClient.getInstance();
        // init with the app key and device id comes first; the token, cookie and start follow on
        // the same client singleton.
        client.init(AppInfo.getAppKey(context), DeviceIdUtil.getDeviceId(context));
        // The room id serves as the token.
        client.setToken(rid);
        StringBuilder cookie = new StringBuilder();
        for (Cookie c : NetImpl.getInstance().getCookieJar(context).loadForRequest(HttpUrl.get(SOCKET_HOST))) {
            // Joins name=value pairs with "; ": cookies a=1 and b=2 give "a=1; b=2", and no
            // cookies give an empty string.
            cookie.append(cookie.length() == 0 ? "" : "; ").append(c.name()).append('=').append(c.value());
        }
        client.updateCookie(cookie.toString());
        // this is the ClientListener, so connection events and packets arrive at the methods
        // below.
        client.start(this);
    }

    /** The room the anchor's messages are for. */
    public void joinRoom(String xid) {
        // Only stored; nothing is sent to the server here.
        this.xid = xid;
    }

    /**
     * Stops the client and clears both ids; registered listeners stay, so the next connect
     * delivers to them again.
     */
    public void disconnect() {
        PandaSocketClient.getInstance().stop();
        rid = null;
        xid = null;
    }

    public void addHalloweenListener(HalloweenListener listener) {
        add(HalloweenListener.class, listener);
    }

    public void removeHalloweenListener(HalloweenListener listener) {
        remove(HalloweenListener.class, listener);
    }

    public void addHitMonsterListener(HitMonsterListener listener) {
        add(HitMonsterListener.class, listener);
    }

    public void removeHitMonsterListener(HitMonsterListener listener) {
        remove(HitMonsterListener.class, listener);
    }

    public void addCommandListener(CommandListener listener) {
        add(CommandListener.class, listener);
    }

    public void removeCommandListener(CommandListener listener) {
        remove(CommandListener.class, listener);
    }

    /**
     * Each addChatListener overload registers under a different kind, chosen by the argument's
     * static type.
     */
    public void addChatListener(XyMessageListener listener) {
        add(XyMessageListener.class, listener);
    }

    public void removeChatListener(XyMessageListener listener) {
        remove(XyMessageListener.class, listener);
    }

    public void addChatListener(UserJoinListener listener) {
        add(UserJoinListener.class, listener);
    }

    public void removeChatListener(UserJoinListener listener) {
        remove(UserJoinListener.class, listener);
    }

    public void addChatListener(UserLeaveListener listener) {
        add(UserLeaveListener.class, listener);
    }

    public void removeChatListener(UserLeaveListener listener) {
        remove(UserLeaveListener.class, listener);
    }

    /**
     * Same kind as addForbidListener, so an object added through both is still kept only once.
     */
    public void addChatListener(ForbidListener listener) {
        add(ForbidListener.class, listener);
    }

    public void removeChatListener(ForbidListener listener) {
        remove(ForbidListener.class, listener);
    }

    /**
     * A GiftListener added here also receives every XyMessageListener callback, because
     * dispatchRoom merges both lists.
     */
    public void addGiftListener(GiftListener listener) {
        add(GiftListener.class, listener);
    }

    public void removeGiftListener(GiftListener listener) {
        remove(GiftListener.class, listener);
    }

    public void addPersonNumListener(PersonNumListener listener) {
        add(PersonNumListener.class, listener);
    }

    public void removePersonNumListener(PersonNumListener listener) {
        remove(PersonNumListener.class, listener);
    }

    public void addNoticeListener(NoticeListener listener) {
        add(NoticeListener.class, listener);
    }

    public void removeNoticeListener(NoticeListener listener) {
        remove(NoticeListener.class, listener);
    }

    public void addRoomAdjustListener(RoomAdjustListener listener) {
        add(RoomAdjustListener.class, listener);
    }

    public void removeRoomAdjustListener(RoomAdjustListener listener) {
        remove(RoomAdjustListener.class, listener);
    }

    public void addRoomAdjustRemoveListener(RoomAdjustRemoveListener listener) {
        add(RoomAdjustRemoveListener.class, listener);
    }

    public void removeRoomAdjustRemoveListener(RoomAdjustRemoveListener listener) {
        remove(RoomAdjustRemoveListener.class, listener);
    }

    public void addRawMessageListener(RawMessageListener listener) {
        add(RawMessageListener.class, listener);
    }

    public void removeRawMessageListener(RawMessageListener listener) {
        remove(RawMessageListener.class, listener);
    }

    public void addXueBaiListener(XueBaiListener listener) {
        add(XueBaiListener.class, listener);
    }

    public void removeXueBaiListener(XueBaiListener listener) {
        remove(XueBaiListener.class, listener);
    }

    public void addStarListener(StarListener listener) {
        add(StarListener.class, listener);
    }

    public void removeStarListener(StarListener listener) {
        remove(StarListener.class, listener);
    }

    public void addGroupListener(GroupListener listener) {
        add(GroupListener.class, listener);
    }

    public void removeGroupListener(GroupListener listener) {
        remove(GroupListener.class, listener);
    }

    public void addForbidListener(ForbidListener listener) {
        add(ForbidListener.class, listener);
    }

    public void removeForbidListener(ForbidListener listener) {
        remove(ForbidListener.class, listener);
    }

    public void addWulinListener(WulinListener listener) {
        add(WulinListener.class, listener);
    }

    public void removeWulinListener(WulinListener listener) {
        remove(WulinListener.class, listener);
    }

    public void addReconnectListener(ReconnectListener listener) {
        add(ReconnectListener.class, listener);
    }

    public void removeReconnectListener(ReconnectListener listener) {
        remove(ReconnectListener.class, listener);
    }

    public void addEndTimeListener(EndTimeListener listener) {
        add(EndTimeListener.class, listener);
    }

    public void removeEndTimeListener(EndTimeListener listener) {
        remove(EndTimeListener.class, listener);
    }

    public void addChatImListener(ChatImListener listener) {
        add(ChatImListener.class, listener);
    }

    public void removeChatImListener(ChatImListener listener) {
        remove(ChatImListener.class, listener);
    }

    /**
     * computeIfAbsent creates each kind's list once; the contains check keeps one entry per object
     * within a kind.
     */
    private void add(Class<?> kind, Object listener) {
        List<Object> list = listeners.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removing from a kind never added does nothing, since of returns an empty list.
     */
    private void remove(Class<?> kind, Object listener) {
        of(kind).remove(listener);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> of(Class<T> kind) {
        // The cast holds because each kind's list only gets objects through the typed add methods
        // for that interface.
        return (List<T>) listeners.getOrDefault(kind, Collections.emptyList());
    }

    @Override
    public void onConnectionEstablished() {
        // xid shows as null when joinRoom was not called before the connection came up.
        Logger.log(TAG, "connected to room " + rid + " (" + xid + ")");
    }

    @Override
    public void onConnectionLost(Throwable cause) {
        Logger.log(TAG, "connection lost: " + cause);
    }

    @Override
    public void onDataReceived(List packets) {
        for (Object item : packets) {
            // Items that are not Packets, and Packets without a body, are skipped.
            PacketBody body = item instanceof Packet ? ((Packet) item).getPacketBody() : null;
            String msg = body == null ? null : body.getPropery("msg");
            // An empty or absent msg is skipped.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    // The catch covers both bad JSON and exceptions thrown by listeners, so a
                    // failing message is logged and the next packet is still handled.
                    dispatch(new JSONObject(msg));
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }
    }

    @Override
    public void onSendResult(Object data, int result) {
    }

    /** Hands one room message to the listeners of its type. */
    void dispatch(JSONObject message) {
        // optString gives "" for a missing type, which matches no branch and ends in
        // dispatchRoom's default.
        String type = message.optString("type");
        JSONObject data = message.optJSONObject("data");
        // Missing data becomes an empty object so every opt call below returns its default:
        // {"type":"person_num"} alone gives onPersonNum("", 0).
        if (data == null) {
            data = new JSONObject();
        }
        if (TYPE_HALLOWEEN.equals(type)) {
            RateConfig rate = new RateConfig();
            // Each field keeps the RateConfig's own default when its key is absent.
            rate.countLimit = data.optInt("maxstep", rate.countLimit);
            rate.countStep = data.optInt("step", rate.countStep);
            rate.maxValue = data.optDouble("max", rate.maxValue);
            rate.minValue = data.optDouble("current", rate.minValue);
            for (HalloweenListener listener : of(HalloweenListener.class)) {
                listener.onHalloweenUpdate(rate);
            }
        } else if (TYPE_MONSTER.equals(type)) {
            LimitConfig limit = new LimitConfig();
            limit.multiplier = data.optInt("step", limit.multiplier);
            limit.maxAmount = data.optDouble("max", limit.maxAmount);
            limit.maxTotal = data.optDouble("current", limit.maxTotal);
            limit.durationSeconds = data.optLong("lefttime", limit.durationSeconds);
            for (HitMonsterListener listener : of(HitMonsterListener.class)) {
                listener.onPushUpdate(limit);
            }
        } else if (type.startsWith("assist_")) {
            for (CommandListener listener : of(CommandListener.class)) {
                // The type is checked for each listener inside the loop.
                if (TYPE_ASSIST_END.equals(type)) {
                    listener.onOptimizeFinished();
                } else if (TYPE_ASSIST_SCREENSHOT.equals(type)) {
                    listener.onScreenshotRequested(data.optString("url"));
                } else if (TYPE_ASSIST_SPEED.equals(type)) {
                    listener.onSpeedTest(data.optString("type"), data.optString("url"));
                } else if (TYPE_ASSIST_PARAMS.equals(type)) {
                    listener.onPushParams(data.optInt("fps"), data.optInt("bitrate"), data.optInt("width"),
                            data.optInt("height"), data.optString("url"));
                }
            }
        } else {
            // Everything else, unknown types included, goes to dispatchRoom.
            dispatchRoom(type, message, data);
        }
    }

    /** The room's own messages: the XyMessage kinds parse the whole message, the others its data. */
    private void dispatchRoom(String type, JSONObject message, JSONObject data) {
        // A fresh list for each message: the XyMessageListeners first, then the GiftListeners,
        // which get the same room callbacks.
        List<XyMessageListener> xy = new ArrayList<>(of(XyMessageListener.class));
        xy.addAll(of(GiftListener.class));
        switch (type) {
            case TYPE_CHAT:
                ChatMessage chat = new ChatMessage();
                // Parses the whole message, not just data.
                chat.parse(message);
                for (XyMessageListener listener : xy) {
                    listener.onChatMessage(chat);
                }
                break;
            case TYPE_NOTICE:
                NoticeMessage notice = new NoticeMessage();
                notice.parse(message);
                for (XyMessageListener listener : xy) {
                    listener.onNoticeMessage(notice);
                }
                break;
            case TYPE_ENTER:
            // enter and leave share one RoomMessage path.
            case TYPE_LEAVE:
                RoomMessage room = new RoomMessage();
                room.parse(message);
                for (XyMessageListener listener : xy) {
                    listener.onRoomMessage(room);
                }
                break;
            case TYPE_GIFT:
                GiftMessage gift = new GiftMessage();
                gift.parse(message);
                // The string is made once and given to both loops; every onGiftMessage runs before
                // any onGiftArrived.
                String json = message.toString();
                for (XyMessageListener listener : xy) {
                    listener.onGiftMessage(gift, json);
                }
                for (GiftListener listener : of(GiftListener.class)) {
                    listener.onGiftArrived(json, gift);
                }
                break;
            case TYPE_BAMBOO:
                BambooMessage bamboo = new BambooMessage();
                bamboo.parse(message);
                for (XyMessageListener listener : xy) {
                    listener.onBambooMessage(bamboo);
                }
                break;
            case TYPE_PERSON_NUM:
                for (PersonNumListener listener : of(PersonNumListener.class)) {
                    listener.onPersonNum(data.optString("xid"), data.optInt("num"));
                }
                break;
            case TYPE_SYSTEM_NOTICE:
                SystemNotice systemNotice = new SystemNotice();
                // From here on the parsers read data only.
                systemNotice.parse(data);
                for (NoticeListener listener : of(NoticeListener.class)) {
                    listener.onNotice(systemNotice);
                }
                break;
            case TYPE_ROOM_ADJUST:
            case TYPE_ROOM_ADJUST_REMOVE:
                BanMessage ban = new BanMessage();
                ban.parse(data);
                if (TYPE_ROOM_ADJUST.equals(type)) {
                    for (RoomAdjustListener listener : of(RoomAdjustListener.class)) {
                        listener.onRoomAdjust(ban);
                    }
                } else {
                    for (RoomAdjustRemoveListener listener : of(RoomAdjustRemoveListener.class)) {
                        listener.onRoomAdjustRemove(ban);
                    }
                }
                break;
            case TYPE_BARRAGE:
                for (RawMessageListener listener : of(RawMessageListener.class)) {
                    // Only data is passed on as a string, not the whole message.
                    listener.onWulinMessage(data.toString());
                }
                break;
            case TYPE_QUIZ:
                QuizRule quiz = new QuizRule();
                quiz.parse(data);
                for (XueBaiListener listener : of(XueBaiListener.class)) {
                    listener.onQuizRule(quiz);
                }
                break;
            case TYPE_STAR:
                for (StarListener listener : of(StarListener.class)) {
                    listener.onStar(data.optString("xid"), data.optString("starval"));
                }
                break;
            case TYPE_GROUP:
                for (GroupListener listener : of(GroupListener.class)) {
                    listener.onGroup(data.optString("optname"));
                }
                break;
            case TYPE_WULIN:
            case TYPE_WULIN_REFRESH:
                for (WulinListener listener : of(WulinListener.class)) {
                    if (TYPE_WULIN.equals(type)) {
                        // parse runs once per listener, so each listener gets its own
                        // EntertainmentInfo.
                        listener.setEntertainmentInfo(EntertainmentInfo.parse(data));
                    } else {
                        listener.refreshEntertainment();
                    }
                }
                break;
            case TYPE_CQ_REQUEST:
                RequestUser request = new RequestUser();
                request.parse(data);
                for (ForbidListener listener : of(ForbidListener.class)) {
                    listener.onRequestUser(request);
                }
                break;
            case TYPE_CQ_JOIN:
            case TYPE_CQ_LEAVE:
                XycqUser user = new XycqUser();
                user.parse(data);
                if (TYPE_CQ_JOIN.equals(type)) {
                    for (UserJoinListener listener : of(UserJoinListener.class)) {
                        listener.onUserJoin(user);
                    }
                } else {
                    for (UserLeaveListener listener : of(UserLeaveListener.class)) {
                        listener.onUserLeave(user);
                    }
                }
                break;
            case TYPE_GUARD:
                GuardMessage guard = new GuardMessage();
                guard.parse(data);
                // Posted on the default EventBus, where its subscribers rather than listeners of
                // this class receive it.
                EventBus.getDefault().post(guard);
                break;
            case TYPE_RECONNECT:
                for (ReconnectListener listener : of(ReconnectListener.class)) {
                    listener.onReconnect(data.optInt("fps"), data.optInt("bitrate"), data.optInt("width"),
                            data.optInt("height"), data.optString("url"));
                }
                break;
            case TYPE_FORBID:
                for (EndTimeListener listener : of(EndTimeListener.class)) {
                    listener.onForbidden(data.optString("xid"), data.optString("endtime"), data.optString("reason"));
                }
                break;
            case TYPE_CHAT_IM:
                for (ChatImListener listener : of(ChatImListener.class)) {
                    listener.onChatImArrived();
                }
                break;
            // Unknown types are dropped without a log line.
            default:
                break;
        }
    }
}
