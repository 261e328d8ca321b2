/*
 * Sender that hands each event to TimerService as ServiceType 2 together with the shared uid, and
 * asks TimerService to start its timer only once per process. attach must run first, because send
 * returns without sending while there is no live context.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class IntervalSender extends EventSender implements Sender {

    private static IntervalSender INSTANCE = new IntervalSender();
    private boolean timerStarted = false;

    protected final Runnable flushTask = new Runnable() {
        public void run() {
            IntervalSender.this.flush();
        }
    };

    @Override
    public void addEvent(Map event) {
        super.addEvent(event);
    }

    @Override
    public void startTimer(Context context, int Type) {
        // timerStarted is never reset, so later calls, even with a different Type, have no effect.
        if (!timerStarted) {
            timerStarted = true;
            TimerService.startTimer(context, Type);
        }
    }

    public void attach(Context context, String uid) {
        this.contextRef = new WeakReference<Context>(context);
        this.uid = uid;
    }

    public static IntervalSender getInstance() {
        return INSTANCE;
    }

    @Override
    public void flush() {
        super.flush();

    }

    @Override
    protected void send(Map event) {
        // The context is weakly held; once it is collected, events are dropped until attach is
        // called again.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        Intent service = new Intent(contextRef.get(), TimerService.class);
        service.putExtra("ServiceType", 2);
        service.putExtra("mData", (Serializable) event);
        service.putExtra("Uid",uid);
        TimerService.start(contextRef.get(), service);
    }
}
