package tv.panda.live.util;

import android.os.SystemClock;

/**
 * Drops the second of two taps that come too close together, so one tap opens a page once.
 */
public class ClickUtil {
    private static final long INTERVAL_MS = 500;
    private static long lastClick;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}
