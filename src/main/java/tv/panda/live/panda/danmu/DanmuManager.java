/*
 * A process-wide singleton that sits between one attached DanmuClient and five listener lists.
 * attach hands in the client and detach takes it away; start, stop and refreshAddress forward to
 * it only while a client is attached. Incoming JSON is filtered by the room id set with setRoom,
 * turned into a PushMessage and sent to the listener list that matches its type. Connection
 * callbacks go to the connect listeners.
 */
package tv.panda.live.panda.danmu;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.panda.live.panda.data.PushMessage;
import tv.panda.live.wukong.DanmuClient;

/**
 * The screen broadcast's chat hub: the danmu connection hands it the room's messages, and it
 * hands those of the room set with setRoom to its listeners. Message types: "1" a chat line,
 * "206" bamboo given (content is the amount), "306" a gift (giftName, content is the combo count),
 * "207" the online count, "10" a system notice.
 */
public class DanmuManager {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final DanmuManager instance = new DanmuManager();

    /**
     * Copy-on-write lists let a listener add or remove itself or another while a dispatch loop is
     * running, and allow adds from other threads. Each loop walks a snapshot of its list.
     */
    private final List<DanmuConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<DanmuMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<OnlineNumberListener> onlineListeners = new CopyOnWriteArrayList<>();
    private final List<SystemNoticeListener> noticeListeners = new CopyOnWriteArrayList<>();
    private final List<IdleListener> idleListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a client attached on one thread is seen by calls on another. Each method copies
     * it to a local first, so a detach between the null check and the call cannot turn it null.
     */
    private volatile DanmuClient client;
    /**
     * Until setRoom runs this is empty, which matches only messages whose roomid is missing or
     * empty.
     */
    private volatile String roomId = "";

    public interface DanmuConnectListener {
        void onDanmuRetry();

        void onDanmuConnected(String userId);

        void onDanmuConnectFailed(String userId, Throwable cause);
    }

    public interface DanmuMessageListener {
        void showDanmuMessage(PushMessage pushMessage);

        void showGiftMessage(PushMessage pushMessage);

        void showComboGift(PushMessage pushMessage);
    }

    public interface OnlineNumberListener {
        void onOnlineNumber(String num);
    }

    public interface SystemNoticeListener {
        void onSystemNotice(String content, String uid);
    }

    public interface IdleListener {
        void onIdle();
    }

    public static DanmuManager getInstance() {
        return instance;
    }

    /** The room whose messages are shown; those of other rooms are dropped. */
    public void setRoom(Context context, String rid, String roomId) {
        // A null room id becomes empty, so onMessage can call equals on this field without a
        // check.
        this.roomId = roomId == null ? "" : roomId;
    }

    /** Starts the danmu connection again if it was stopped. */
    public void start() {
        DanmuClient current = client;
        if (current != null) {
            current.start();
        }
    }

    /** Stops the danmu connection. */
    public void stop() {
        DanmuClient current = client;
        if (current != null) {
            current.close();
        }
    }

    /** Asks the dispatch for the server address again and reconnects. */
    public void refreshAddress(Context context) {
        DanmuClient current = client;
        if (current != null) {
            current.restart();
        }
    }

    public void attach(DanmuClient client) {
        this.client = client;
    }

    public void detach(DanmuClient client) {
        // Only the client currently attached is removed, so a late detach from an older client
        // does not drop a newer one.
        if (this.client == client) {
            this.client = null;
        }
    }

    public void onConnected(String rid) {
        for (DanmuConnectListener listener : connectListeners) {
            listener.onDanmuConnected(rid);
        }
    }

    public void onConnectionLost(String rid, Throwable cause) {
        // A lost connection is reported to every connect listener as a retry; the cause is not
        // passed on.
        for (DanmuConnectListener listener : connectListeners) {
            listener.onDanmuRetry();
        }
    }

    public void onMessage(JSONObject json) {
        // optString gives "" for a missing roomid, so this comparison never throws. A message for
        // any other room returns before any parsing.
        if (!roomId.equals(json.optString("roomid"))) {
            return;
        }
        String type = json.optString("type");
        PushMessage message = new PushMessage();
        message.userName = json.optString("nickName");
        message.content = json.optString("content");
        message.giftName = json.optString("giftName");
        message.time = System.currentTimeMillis();
        message.color = json.optString("color", "#FFFFFF");
        // Example: type "207" with content "1532" sends "1532" to each online listener. In that
        // case the PushMessage only carries the content and no type is set on it.
        switch (type) {
            case "1":
                message.type = PushMessage.MsgReceiverType.MSG_DANMU;
                for (DanmuMessageListener listener : messageListeners) {
                    listener.showDanmuMessage(message);
                }
                break;
            case "206":
                message.type = PushMessage.MsgReceiverType.MSG_GIFT;
                for (DanmuMessageListener listener : messageListeners) {
                    listener.showGiftMessage(message);
                }
                break;
            case "306":
                message.type = PushMessage.MsgReceiverType.MSG_COMBO;
                for (DanmuMessageListener listener : messageListeners) {
                    listener.showComboGift(message);
                }
                break;
            case "207":
                for (OnlineNumberListener listener : onlineListeners) {
                    listener.onOnlineNumber(message.content);
                }
                break;
            case "10":
                for (SystemNoticeListener listener : noticeListeners) {
                    // The notice carries the rid from the JSON, which is a different field from
                    // the roomid checked above.
                    listener.onSystemNotice(message.content, json.optString("rid"));
                }
                break;
            // Any other type, including a missing one that reads as "", counts as idle.
            default:
                for (IdleListener listener : idleListeners) {
                    listener.onIdle();
                }
                break;
        }
    }

    /**
     * Adding the same listener twice makes it hear each event twice, and one remove takes out only
     * one copy.
     */
    public void addConnectListener(DanmuConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeConnectListener(DanmuConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addMessageListener(DanmuMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(DanmuMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addOnlineListener(OnlineNumberListener listener) {
        onlineListeners.add(listener);
    }

    public void removeOnlineListener(OnlineNumberListener listener) {
        onlineListeners.remove(listener);
    }

    public void addNoticeListener(SystemNoticeListener listener) {
        noticeListeners.add(listener);
    }

    public void removeNoticeListener(SystemNoticeListener listener) {
        noticeListeners.remove(listener);
    }

    public void addIdleListener(IdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeIdleListener(IdleListener listener) {
        idleListeners.remove(listener);
    }
}
