package tv.panda.statistic.rbistatistics.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.rbistatistics.net.EventStore;
import tv.panda.statistic.rbistatistics.utils.UrlBuilder;

/**
 * Holds the events TimerService was given and sends them as one report: at once, or on the
 * interval timer.
 */
public class TimerController {
    private static final TimerController INSTANCE = new TimerController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventStore store = new EventStore();
    private Context context;
    private long intervalMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            flush();
            handler.postDelayed(this, intervalMs);
        }
    };

    public static TimerController getInstance() {
        return INSTANCE;
    }

    /**
     * The event is copied, with the user id added under "uid" when the event has none.
     */
    public synchronized void add(Context context, String uid, Map event) {
        this.context = context.getApplicationContext();
        Map copy = new HashMap(event);
        if (uid != null && !copy.containsKey("uid")) {
            copy.put("uid", uid);
        }
        store.pending.add(copy);
    }

    public void startTimer(Context context, int intervalMs) {
        this.context = context.getApplicationContext();
        this.intervalMs = intervalMs;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMs);
    }

    /**
     * Sends every held event in one request, off the main thread. Nothing is sent when none is held.
     */
    public void flush() {
        final EventStore batch;
        synchronized (this) {
            if (store.pending.isEmpty() || context == null) {
                return;
            }
            batch = store;
            store = new EventStore();
        }
        final String url = UrlBuilder.buildUrl(context, batch);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticsManager.getInstance().getConnection().get(url, null);
            }
        }, "rbi-flush").start();
    }
}
