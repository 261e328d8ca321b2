/*
 * Gates Android logging behind a static switch and writes each message at error level under the
 * caller's tag.
 */
package tv.panda.xingyan.giftanimlib.util;

import android.util.Log;

public class Logger {

    private static final String logTag = Logger.class.getSimpleName();

    /**
     * False by default, so log drops every message until this is set to true.
     */
    private static boolean enabled = false;

    public static void log(String TAG, String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
