/*
 * Receives each event as an Intent. onStartCommand reads the serialized map under "mData" and adds
 * it, with the "Uid" extra, to the shared TimerController. Intents without a map are dropped.
 * START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
 * killed.
 */
package tv.panda.statistic.rbistatistics.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

import tv.panda.statistic.rbistatistics.timer.TimerController;

/**
 * Takes the senders' events ("ServiceType", "mData", "Uid"). Interval events (type 2) wait for
 * the timer; the others are sent at once.
 */
public class TimerService extends Service {
    private static final int TYPE_INTERVAL = 2;

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void startTimer(Context context, int intervalMs) {
        TimerController.getInstance().startTimer(context, intervalMs);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra("mData") instanceof Map) {
            TimerController controller = TimerController.getInstance();
            controller.add(this, intent.getStringExtra("Uid"), (Map) intent.getSerializableExtra("mData"));
            // A missing ServiceType reads as 0, so such an event is flushed at once, together with
            // any interval events still held.
            if (intent.getIntExtra("ServiceType", 0) != TYPE_INTERVAL) {
                controller.flush();
            }
        }
        return START_NOT_STICKY;
    }
}
