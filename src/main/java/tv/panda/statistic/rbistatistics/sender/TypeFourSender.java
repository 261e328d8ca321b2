/*
 * Sender that merges commonParams into each event and hands it to TimerService as ServiceType 4,
 * taking the uid from the event's lowercase uid entry. attach stores a weak context and the shared
 * uid; startTimer does nothing.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class TypeFourSender extends EventSender implements Sender {


    private static final TypeFourSender INSTANCE = new TypeFourSender();

    @Override
    protected void send(Map event) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        // The caller's map is changed in place, so the merged fields are visible to the caller
        // too.
        event.putAll(commonParams);
        Intent service = new Intent(contextRef.get(), TimerService.class);
        service.putExtra("ServiceType", 4);
        service.putExtra("mData", (Serializable) event);
        // Lowercase key, unlike TimerSender's Uid: an event that carries only Uid sends a null uid
        // here.
        service.putExtra("Uid", (String) event.get("uid"));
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

    public static TypeFourSender getInstance() {
        return INSTANCE;
    }
}
