/*
 * Base class for the senders: addEvent passes each event straight to the subclass's send, and
 * flush sends the events map as one batch, then clears it. uid is static, so attach on any sender
 * changes it for all of them.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

abstract public class EventSender {
    protected WeakReference<Context> contextRef;
    protected Boolean enabled = false;

    protected static String uid = "0";
    protected Map events = new HashMap();
    protected Map commonParams = new HashMap();



    public void addEvent(Map event) {
        send(event);
    }

    protected abstract void send(Map event);

    public void flush() {
        if (events.size() > 0) {
            send(events);
            events.clear();
        }
    }

}
