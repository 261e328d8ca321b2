package tv.panda.live.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

/**
 * A broadcast's upload count: prepare takes the app's context, and reset starts counting the
 * bytes the app sends from now (the camera screen calls both before it asks for the push address).
 */
public class StreamUtils {
    private static Context context;
    private static long sentAtStart;

    public static void prepare(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void reset() {
        sentAtStart = TrafficStats.getUidTxBytes(Process.myUid());
    }
}
