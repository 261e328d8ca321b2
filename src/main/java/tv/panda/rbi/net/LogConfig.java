/*
 * Gathers the fields a log upload sends about the app: the platform, version and package name.
 * They are read once, when getConfig is called.
 */
package tv.panda.rbi.net;

import android.content.Context;

import tv.panda.live.util.DeviceUtil;

/**
 * What a log upload says of the app that sends it.
 */
public class LogConfig {
    public final String platform;
    public final String version;
    public final String packageName;

    private LogConfig(String platform, String version, String packageName) {
        this.platform = platform;
        this.version = version;
        this.packageName = packageName;
    }

    public static LogConfig getConfig(Context context) {
        return new LogConfig(DeviceUtil.getPlatform(), DeviceUtil.getVersion(context), context.getPackageName());
    }
}
