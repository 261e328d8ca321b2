/*
 * Sender that hands each event to TimerService as ServiceType 1, taking the uid from the event's
 * own Uid entry rather than the shared uid. startTimer does nothing. When timerTask runs, it
 * either stops itself and disables the sender if timerRunning is set, or flushes the batched
 * events.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class TimerSender extends EventSender implements Sender {

    private static TimerSender INSTANCE = new TimerSender();


    /**
     * new Handler() binds to the looper of the thread that first loads this class, because
     * INSTANCE is created at that point.
     */
    protected final Handler handler = new Handler();
    private boolean timerRunning = false;

    public static TimerSender getInstance() {
        return INSTANCE;
    }

    protected final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (timerRunning) {
                // Removes any still-posted copies of this task, so no later run flushes.
                handler.removeCallbacks(this);
                timerRunning = false;
                enabled = false;
            } else {
                flush();
            }
        }
    };

    @Override
    public void startTimer(Context context, int Type) {

    }

    @Override
    public void attach(Context context, String uid) {
        this.contextRef = new WeakReference<Context>(context);
        this.uid = uid;
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Override
    protected void send(Map event) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        Intent service = new Intent(contextRef.get(), TimerService.class);
        service.putExtra("ServiceType", 1);
        service.putExtra("mData", (Serializable) event);
        // An event without a Uid entry sends a null uid extra.
        service.putExtra("Uid", (String) event.get("Uid"));
        TimerService.start(contextRef.get(), service);
    }
}
