package tv.panda.live.util;

import android.os.SystemClock;

/** Tells a second tap within half a second of the last one. */
public final class FastClickUtil {
    private static final long INTERVAL = 500;
    private static long lastClick;

    private FastClickUtil() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < INTERVAL;
        lastClick = now;
        return fast;
    }
}
