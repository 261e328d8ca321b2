/*
 * Reads this app's version name from the package manager, giving "" when the lookup throws.
 */
package tv.panda.mob.networkediagnose.utils;

import android.content.Context;

/** The app's own package facts. */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
