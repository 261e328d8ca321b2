/*
 * Wraps android.util.Log. Plain messages go to debug under the fixed tag, and throwables go to
 * warn with their stack trace under the given tag or the fixed one.
 */
package tv.panda.live.dlog;

import android.util.Log;

/**
 * Log of the network and download layer.
 */
public class DLogger {
    private static final String TAG = "DLogger";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, Throwable e) {
        Log.w(tag, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
