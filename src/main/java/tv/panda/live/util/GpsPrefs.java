package tv.panda.live.util;

/**
 * The screen broadcast's stored switches: which messages notify (danmu, gifts, system notices),
 * the floating danmu window and the microphone. All are on until switched off.
 */
public class GpsPrefs {

    private static boolean get(String key) {
        return PrefsUtil.getPrefs().getBoolean(key, true);
    }

    private static void set(String key, boolean value) {
        PrefsUtil.getPrefs().edit().putBoolean(key, value).apply();
    }

    public static boolean isDanmuEnabled() {
        return get("gps_danmu");
    }

    public static void setDanmuEnabled(boolean enabled) {
        set("gps_danmu", enabled);
    }

    public static boolean isGiftEnabled() {
        return get("gps_gift");
    }

    public static void setGiftEnabled(boolean enabled) {
        set("gps_gift", enabled);
    }

    public static boolean isSysEnabled() {
        return get("gps_sys");
    }

    public static void setSysEnabled(boolean enabled) {
        set("gps_sys", enabled);
    }

    public static boolean isFloatViewEnabled() {
        return get("gps_float_view");
    }

    public static void setFloatViewEnabled(boolean enabled) {
        set("gps_float_view", enabled);
    }

    public static boolean isAudioEnabled() {
        return get("gps_audio");
    }

    public static void setAudioEnabled(boolean enabled) {
        set("gps_audio", enabled);
    }
}
