/*
 * Forwards messages to Android's Log at three levels; String.valueOf turns a null message into the
 * text "null" first.
 */
package tv.panda.live.broadcast;

import android.util.Log;

/**
 * The recorder's log.
 */
public class MyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
