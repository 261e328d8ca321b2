package tv.panda.live.push.xingyan;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.panda.packet.PacketBody;
import tv.panda.client.ClientListener;
import tv.panda.util.AppInfo;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.push.message.LimitConfig;
import tv.panda.live.push.message.RateConfig;
import tv.panda.util.DeviceIdUtil;

/**
 * The live room's socket: the PandaSocket client carries it, signed in with the session cookie of
 * the socket host. Room messages arrive as chat packets whose "msg" is the message JSON
 * {type, data}; each type goes to the listeners of its kind, on the socket's thread.
 */
public class XySocketManager implements ClientListener {
    private static final String TAG = "XySocketManager";
    private static final String SOCKET_HOST = "https://sock.gate.live.example/";
    public static final String TYPE_HALLOWEEN = "halloween";
    public static final String TYPE_MONSTER = "monster";
    /** Remote assist commands: the assist ended, take a screenshot, test a speed, new push parameters. */
    public static final String TYPE_ASSIST_END = "assist_end";
    public static final String TYPE_ASSIST_SCREENSHOT = "assist_screenshot";
    public static final String TYPE_ASSIST_SPEED = "assist_speed";
    public static final String TYPE_ASSIST_PARAMS = "assist_params";

    private static XySocketManager instance;

    private final List<HalloweenListener> halloweenListeners = new CopyOnWriteArrayList<>();
    private final List<HitMonsterListener> hitMonsterListeners = new CopyOnWriteArrayList<>();
    private final List<CommandListener> commandListeners = new CopyOnWriteArrayList<>();
    private String rid;
    private String xid;

    public interface HalloweenListener {
        void onHalloweenUpdate(RateConfig bean);
    }

    public interface HitMonsterListener {
        void onPushUpdate(LimitConfig bean);
    }

    /** The remote assist's commands to the anchor's app. */
    public interface CommandListener {
        void onOptimizeFinished();

        void onScreenshotRequested(String url);

        void onSpeedTest(String type, String url);

        void onPushParams(int fps, int bit, int width, int height, String pushUrl);
    }

    public static synchronized XySocketManager getInstance() {
        if (instance == null) {
            instance = new XySocketManager();
        }
        return instance;
    }

    /** Opens the room's socket for the room rid with the session cookie of the socket host. */
    public void connect(Context context, String rid) {
        this.rid = rid;
        PandaSocketClient client = PandaSocketClient.getInstance();
        client.init(AppInfo.getAppKey(context), DeviceIdUtil.getDeviceId(context));
        client.setToken(rid);
        StringBuilder cookie = new StringBuilder();
        for (Cookie c : NetImpl.getInstance().getCookieJar(context).loadForRequest(HttpUrl.get(SOCKET_HOST))) {
            cookie.append(cookie.length() == 0 ? "" : "; ").append(c.name()).append('=').append(c.value());
        }
        client.updateCookie(cookie.toString());
        client.start(this);
    }

    /** The room the anchor's messages are for. */
    public void joinRoom(String xid) {
        this.xid = xid;
    }

    public void disconnect() {
        PandaSocketClient.getInstance().stop();
        rid = null;
        xid = null;
    }

    public void addHalloweenListener(HalloweenListener listener) {
        if (!halloweenListeners.contains(listener)) {
            halloweenListeners.add(listener);
        }
    }

    public void removeHalloweenListener(HalloweenListener listener) {
        halloweenListeners.remove(listener);
    }

    public void addHitMonsterListener(HitMonsterListener listener) {
        if (!hitMonsterListeners.contains(listener)) {
            hitMonsterListeners.add(listener);
        }
    }

    public void removeHitMonsterListener(HitMonsterListener listener) {
        hitMonsterListeners.remove(listener);
    }

    public void addCommandListener(CommandListener listener) {
        if (!commandListeners.contains(listener)) {
            commandListeners.add(listener);
        }
    }

    public void removeCommandListener(CommandListener listener) {
        commandListeners.remove(listener);
    }

    @Override
    public void onConnectionEstablished() {
        Logger.log(TAG, "connected to room " + rid + " (" + xid + ")");
    }

    @Override
    public void onConnectionLost(Throwable cause) {
        Logger.log(TAG, "connection lost: " + cause);
    }

    @Override
    public void onDataReceived(List packets) {
        for (Object item : packets) {
            PacketBody body = item instanceof Packet ? ((Packet) item).getPacketBody() : null;
            String msg = body == null ? null : body.getPropery("msg");
            if (!TextUtils.isEmpty(msg)) {
                try {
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
        String type = message.optString("type");
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        if (TYPE_HALLOWEEN.equals(type)) {
            RateConfig rate = new RateConfig();
            rate.countLimit = data.optInt("maxstep", rate.countLimit);
            rate.countStep = data.optInt("step", rate.countStep);
            rate.maxValue = data.optDouble("max", rate.maxValue);
            rate.minValue = data.optDouble("current", rate.minValue);
            for (HalloweenListener listener : halloweenListeners) {
                listener.onHalloweenUpdate(rate);
            }
        } else if (TYPE_MONSTER.equals(type)) {
            LimitConfig limit = new LimitConfig();
            limit.multiplier = data.optInt("step", limit.multiplier);
            limit.maxAmount = data.optDouble("max", limit.maxAmount);
            limit.maxTotal = data.optDouble("current", limit.maxTotal);
            limit.durationMillis = data.optLong("lefttime", limit.durationMillis);
            for (HitMonsterListener listener : hitMonsterListeners) {
                listener.onPushUpdate(limit);
            }
        } else if (type.startsWith("assist_")) {
            for (CommandListener listener : commandListeners) {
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
        }
    }
}
