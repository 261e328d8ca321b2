/*
 * Sender that queues events in an EventStore and reports them by building URLs with UrlBuilder and
 * calling the shared connection's get. addEvent queues the event, sets the store's base URL from
 * the event's NEWHEAD value or a default, and on its first call starts a background task that
 * sends the store. Each send that reaches the network posts message 272 two minutes later; the
 * handler then sends a location URL in the background, which schedules the next one, so reports
 * repeat every two minutes. attach must run first, since send only queues events while a live
 * context is held.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.rbistatistics.RbiStatistics;
import tv.panda.statistic.rbistatistics.net.BackgroundTask;
import tv.panda.statistic.rbistatistics.net.EventStore;
import tv.panda.statistic.rbistatistics.utils.UrlBuilder;

public class LocationSender extends EventSender implements Sender {

    private EventStore eventStore = new EventStore();
    private static boolean started = false;
    /**
     * new Handler() binds to the looper of the creating thread; INSTANCE is built during class
     * initialization, so message 272 runs on the thread that first used this class.
     */
    private Handler handler = null;
    /**
     * Set once and never reset, so the store is sent this way only after the first addEvent; later
     * reports come from the 272 message chain.
     */
    private BackgroundTask<Void, Void, Void> flushTask;

    private static LocationSender INSTANCE = new LocationSender();

    public LocationSender() {
        initHandler();
    }

    public static LocationSender getInstance() {
        return INSTANCE;
    }

    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 272 is the only message scheduleNext posts.
                    case 272:
                        sendLocationAsync();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    protected void send(Map event) {
        if (contextRef != null && contextRef.get() != null) {
            // Without a live context the event is discarded rather than queued.
            eventStore.pending.add(event);
        }

    }

    public void addEvent(Map event) {
        super.addEvent(event);
        String new_head = (String) event.get("NEWHEAD");
        // Every event overwrites the base URL, so the latest event's NEWHEAD, or the default when
        // it is absent or empty, applies to the whole store.
        String head = TextUtils.isEmpty(new_head) ? "https://dd.stats.example/" : new_head;
        eventStore.baseUrl = head;

        if (flushTask == null) {
            flushTask = new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    sendStore();
                    return null;
                }
            };
            flushTask.execute();
        }

    }

    public void sendLocationAsync() {
        BackgroundTask task = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sendLocation();
                return null;
            }
        };
        task.execute();
    }

    private void sendLocation() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        // An empty queue ends the two-minute chain, and because flushTask stays set, later
        // addEvent calls do not restart it.
        if (eventStore.pending.isEmpty()) {
            return;
        }
        String strLocation = "page";

        // Precedence: a current location set on RbiStatistics wins, otherwise room when the store
        // has a room id, otherwise page; for example, with no current location and room id 123 the
        // label is room.
        if (!"".equals(eventStore.roomId)) {
            strLocation = "room";
        }
        if (!TextUtils.isEmpty(RbiStatistics.getCurrentLocation())) {
            strLocation = RbiStatistics.getCurrentLocation();
        }
        String strUrl = UrlBuilder.buildLocationUrl(contextRef.get(), eventStore, strLocation);
        // The response is not kept (null buffer), and the next report is scheduled whatever the
        // outcome.
        StatisticsManager.getInstance().getConnection().get(strUrl, (StringBuffer) null);
        scheduleNext();
    }


    private void sendStore() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        if (eventStore.pending.isEmpty()) {
            return;
        }
        String strUrl = UrlBuilder.buildUrl(contextRef.get(), eventStore);
        StatisticsManager.getInstance().getConnection().get(strUrl, (StringBuffer) null);
        scheduleNext();
    }

    // 两分钟后再次发送位置
    private void scheduleNext() {
        if (null != handler) {
            Message msg = Message.obtain();
            msg.what = 272;
            handler.sendMessageDelayed(msg, 120000L);
        }
    }

    /**
     * Timing comes from the handler chain, so the timer request is ignored.
     */
    @Override
    public void startTimer(Context context, int Type) {

    }

    @Override
    public void attach(Context context, String uid) {
        this.contextRef = new WeakReference<Context>(context);
        // Unlike the other senders, attach here does not store uid; UrlBuilder gets the same
        // context before any URL is built.
        UrlBuilder.init(contextRef.get());
    }
}
