/*
 * Sender for playback events that enriches each event before handing it to TimerService as
 * ServiceType 3 with the shared uid. addEvent numbers buffer events with a running count, merges
 * commonParams and, when a StrNumProvider is present, adds strNum. send merges commonParams again
 * and starts the service.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class PlaybackSender extends EventSender implements Sender {

    public static String TYPE_ONLINE = "online";
    public static String TYPE_BUFFER = "buffer";
    public static String TYPE_ACTION = "action";

    long lastSendTime = 0;
    /**
     * Counts buffer events for the life of the singleton and is never reset, so the third buffer
     * event carries bc 3.
     */
    private int bufferCount = 0;
    private int eventCount = 0;
    private Map extras = new HashMap();

    long intervalMs = 60000;
    private StrNumProvider strNumProvider;

    private static PlaybackSender INSTANCE = new PlaybackSender();

    @Override
    public void addEvent(Map event) {
        String type = (String) event.get("type");
        if (TYPE_BUFFER.equals(type)) {
            bufferCount++;
            // The caller's map is changed in place, so bc and the merged fields are also visible
            // to the caller.
            event.put("bc", bufferCount);
        }
        // Merged after bc is set, so a bc key in commonParams would replace the count.
        event.putAll(commonParams);
        if (strNumProvider != null) {
            event.put("strNum", strNumProvider.getStrNum());
        }
        super.addEvent(event);
    }

    public static PlaybackSender getInstance() {
        return INSTANCE;
    }

    @Override
    protected void send(Map event) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        event.putAll(commonParams);
        Intent service = new Intent(contextRef.get(), TimerService.class);
        service.putExtra("ServiceType", 3);
        // The map is sent as an intent extra, so it must be Serializable, as a HashMap is.
        service.putExtra("mData", (Serializable) event);
        service.putExtra("Uid", uid);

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


    /**
     * Supplies the strNum value attached to each event when it is added.
     */
    public interface StrNumProvider {
        String getStrNum();
    }
}
