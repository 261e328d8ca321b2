package tv.panda.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log output of the socket and push layer. Lines are written while the app is debuggable, or
 * before init has been called.
 */
public class Logger {
    private static boolean enabled = true;

    public static void init(Context context) {
        enabled = context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
