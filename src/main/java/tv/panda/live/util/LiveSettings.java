package tv.panda.live.util;

import tv.panda.live.biz.settings.SettingsManager;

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

    /** Whether the camera screens show the chat and gift lists. */
    public static boolean isDanmakuOn() {
        return PrefsUtil.getPrefs().getBoolean("danmaku_on", true);
    }

    public static void setDanmakuOn(boolean on) {
        PrefsUtil.getPrefs().edit().putBoolean("danmaku_on", on).apply();
    }

    /** Whether the camera screen still shows its one-time room manager guide. */
    public static boolean isRoomManagerGuideEnabled() {
        return PrefsUtil.getPrefs().getBoolean("room_manager_guide", true);
    }

    public static void setRoomManagerGuideEnabled(boolean enabled) {
        PrefsUtil.getPrefs().edit().putBoolean("room_manager_guide", enabled).apply();
    }

    /** The engine 2 beauty values, 0-100 each (80 until the anchor moves a seek bar). */
    public static int getWhiten() {
        return PrefsUtil.getPrefs().getInt("beauty_whiten", 80);
    }

    public static void setWhiten(int value) {
        PrefsUtil.getPrefs().edit().putInt("beauty_whiten", value).apply();
    }

    public static int getRedden() {
        return PrefsUtil.getPrefs().getInt("beauty_redden", 80);
    }

    public static void setRedden(int value) {
        PrefsUtil.getPrefs().edit().putInt("beauty_redden", value).apply();
    }

    public static int getBeautyLevel() {
        return PrefsUtil.getPrefs().getInt("beauty_level", 80);
    }

    public static void setBeautyLevel(int value) {
        PrefsUtil.getPrefs().edit().putInt("beauty_level", value).apply();
    }

    /** The front camera's mirror, as the settings screen stores it (mode 1 is mirrored). */
    public static boolean isMirrorEnabled() {
        return SettingsManager.getInstance().getMirrorMode() == 1;
    }
}
