package tv.panda.util;

import android.content.Context;

/**
 * The app's key for the push channel: its package name.
 */
public class AppInfo {

    public static String getAppKey(Context context) {
        return context.getPackageName();
    }
}
