/*
 * Reads and writes strings in one private preferences file, rbi_statistics; putString uses apply,
 * so the write is finished in the background.
 */
package tv.panda.statistic.rbistatistics.utils;

import android.content.Context;

public class PreferenceUtils {
    private static final String NAME = "rbi_statistics";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
