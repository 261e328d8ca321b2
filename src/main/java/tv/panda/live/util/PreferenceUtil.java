/*
 * Reads and writes the same live_settings file that PrefsUtil opens. It looks the file up from the
 * passed context on each call, so it works before PrefsUtil.init has run.
 */
package tv.panda.live.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single values kept in the program's settings store, for the helpers that hand a context.
 */
public class PreferenceUtil {
    private static final String NAME = "live_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes in the background; the new value can be read at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
