package tv.panda.live.util;

import android.os.SystemClock;

public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static Long lastClick;

    /** True when the previous click came less than 500 ms ago; such a click is to be ignored. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != null && now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}
