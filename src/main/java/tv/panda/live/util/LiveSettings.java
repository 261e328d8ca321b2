package tv.panda.live.util;

/**
 * The broadcast choices of the home page that the prepare and camera screens read, kept with the
 * program's other stored settings.
 */
public class LiveSettings {
    public static boolean isHorizontal() {
        return PrefsUtil.getPrefs().getBoolean("horizontal", true);
    }

    public static void setHorizontal(boolean horizontal) {
        PrefsUtil.getPrefs().edit().putBoolean("horizontal", horizontal).apply();
    }

    /** 0 camera, 1 screen. */
    public static int getStreamType() {
        return PrefsUtil.getPrefs().getInt("stream_type", 0);
    }

    public static void setStreamType(int type) {
        PrefsUtil.getPrefs().edit().putInt("stream_type", type).apply();
    }

    /** The broadcast engine chosen on the home page (a position of R.array.versionselect). */
    public static int getVersionType() {
        return PrefsUtil.getPrefs().getInt("version_type", 0);
    }

    public static void setVersionType(int type) {
        PrefsUtil.getPrefs().edit().putInt("version_type", type).apply();
    }
}
