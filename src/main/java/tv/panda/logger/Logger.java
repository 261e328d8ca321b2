package tv.panda.logger;

import android.util.Log;

/**
 * The program's debug log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
