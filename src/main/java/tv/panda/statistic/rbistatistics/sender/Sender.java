/*
 * Contract the RbiStatistics facade calls: attach a context and uid, optionally start a timer,
 * then add events.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;

import java.util.Map;

public interface Sender {
    public void startTimer(Context context, int Type);

    public void attach(Context context, String uid);

    public void addEvent(Map event);

}
