/*
 * Sender that hands each event unchanged to TimerService as ServiceType 5, with no uid extra and
 * no commonParams. attach stores a weak context and the shared uid; startTimer does nothing.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class TypeFiveSender extends EventSender implements Sender {

    private static TypeFiveSender INSTANCE = new TypeFiveSender();

    public static TypeFiveSender getInstance() {
        return INSTANCE;
    }
    @Override
    protected void send(Map event) {
        // Events are dropped while no live context is attached.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        Intent service = new Intent(contextRef.get(), TimerService.class);
        // Unlike types 1 to 4, no Uid extra is added, so the service gets only the type and the
        // map.
        service.putExtra("ServiceType", 5);
        service.putExtra("mData", (Serializable) event);
        TimerService.start(contextRef.get(), service);
    }

    @Override
    public void startTimer(Context context, int Type) {

    }

    @Override
    public void attach(Context context, String uid) {
        this.contextRef = new WeakReference<Context>(context);
        this.uid = uid;
    }
}
