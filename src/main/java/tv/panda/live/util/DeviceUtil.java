package tv.panda.live.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The app's identity as sent to the servers: version, platform, channel and user agent.
 */
public class DeviceUtil {
    private static final String PLATFORM = "android";
    private static final String DEFAULT_CHANNEL = "official";

    public static String getPlatform() {
        return PLATFORM;
    }

    public static String getAppPlat() {
        return PLATFORM;
    }

    /**
     * The versionName of the installed package, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The "channel" meta-data of the application, "official" when it has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get("channel");
            if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                return channel.toString();
            }
        } catch (Exception e) {
            // no meta-data: the default channel
        }
        return DEFAULT_CHANNEL;
    }

    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + getVersionName(context) + " (" + PLATFORM + " " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }
}
