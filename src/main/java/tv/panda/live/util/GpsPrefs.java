/*
 * Static getters and setters over one private SharedPreferences file, each tied to one fixed key.
 * init must run before any other call, since every method goes through prefs and would throw a
 * NullPointerException while it is null. Writes use apply, so a new value can be read at once from
 * memory while the disk write finishes in the background. The two should- methods combine keys
 * into the prompts of the location flow.
 */
package tv.panda.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The anchor's stored choices: location, stream quality (indexes of the settings' choices), beauty
 * levels (0-100), share targets, and the overlays of the screen broadcast.
 */
public class GpsPrefs {
    /**
     * This is a separate file from the live_settings file of PrefsUtil and PreferenceUtil, so the
     * same key names in both don't collide.
     */
    private static final String NAME = "gps_prefs";
    /**
     * Null until init runs. It is taken from the application context, so this static field keeps
     * no activity alive.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens its own editor and applies it, so a setter never waits on disk, but setting
     * several keys makes one write per key.
     */
    private static void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private static void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void setGpsEnabled(boolean enabled) {
        put("gps_enabled", enabled);
    }

    public static boolean isGpsOpen() {
        return prefs.getBoolean("gps_enabled", false);
    }

    /** The user has turned the prepare screen's location switch. */
    public static void setGpsSwitchChanged(boolean changed) {
        put("gps_switch_changed", changed);
    }

    /** Index of the bitrate choice; -1 when none was made. */
    public static void setBitrate(int index) {
        put("bitrate", index);
    }

    /**
     * -1 means no choice was stored. Any index a caller stores comes back unchecked.
     */
    public static int getBitrate() {
        return prefs.getInt("bitrate", -1);
    }

    public static void setFramerate(int index) {
        put("framerate", index);
    }

    public static int getFramerate() {
        return prefs.getInt("framerate", -1);
    }

    public static void setVideoSize(int index) {
        put("video_size", index);
    }

    public static int getVideoSize() {
        return prefs.getInt("video_size", -1);
    }

    public static void setWhitenessProgress(int progress) {
        put("beauty_white", progress);
    }

    /**
     * White, red and smooth start at 50, while eye, face and jaw start at 0. Until the anchor
     * moves a slider, the first three are half on and the shape ones are off.
     */
    public static int getWhitenessProgress() {
        return prefs.getInt("beauty_white", 50);
    }

    public static void setRuddyProgress(int progress) {
        put("beauty_red", progress);
    }

    public static int getRuddyProgress() {
        return prefs.getInt("beauty_red", 50);
    }

    public static void setSmoothProgress(int progress) {
        put("beauty_smooth", progress);
    }

    public static int getSmoothProgress() {
        return prefs.getInt("beauty_smooth", 50);
    }

    public static void setEyeProgress(int progress) {
        put("beauty_eye", progress);
    }

    public static int getEyeProgress() {
        return prefs.getInt("beauty_eye", 0);
    }

    public static void setFaceProgress(int progress) {
        put("beauty_face", progress);
    }

    public static int getFaceProgress() {
        return prefs.getInt("beauty_face", 0);
    }

    public static void setJawProgress(int progress) {
        put("beauty_jaw", progress);
    }

    public static int getJawProgress() {
        return prefs.getInt("beauty_jaw", 0);
    }

    public static void setPyqShareChecked(boolean checked) {
        put("share_pyq", checked);
    }

    /** Moments: whether it was ever chosen, and whether it is chosen now. */
    public static Pair<Boolean, Boolean> getPyqShareState() {
        return new Pair<>(prefs.contains("share_pyq"), prefs.getBoolean("share_pyq", false));
    }

    public static void setQqShareChecked(boolean checked) {
        put("share_qq", checked);
    }

    /**
     * QQ and Weibo default to unchecked. Unlike Moments, nothing here tells a stored false from no
     * choice at all.
     */
    public static boolean isQqShareChecked() {
        return prefs.getBoolean("share_qq", false);
    }

    public static void setWeiboShareChecked(boolean checked) {
        put("share_weibo", checked);
    }

    public static boolean isWeiboShareChecked() {
        return prefs.getBoolean("share_weibo", false);
    }

    /**
     * The overlay switches below all default to true, so each overlay shows until it is turned
     * off.
     */
    public static boolean isStickerEnabled() {
        return prefs.getBoolean("sticker_enabled", true);
    }

    public static void setDanmuEnabled(boolean enabled) {
        put("danmu_enabled", enabled);
    }

    public static boolean isDanmuEnabled() {
        return prefs.getBoolean("danmu_enabled", true);
    }

    public static void setGiftEnabled(boolean enabled) {
        put("gift_enabled", enabled);
    }

    public static boolean isGiftEnabled() {
        return prefs.getBoolean("gift_enabled", true);
    }

    public static void setSysEnabled(boolean enabled) {
        put("sys_enabled", enabled);
    }

    public static boolean isSysEnabled() {
        return prefs.getBoolean("sys_enabled", true);
    }

    public static void setAudioEnabled(boolean enabled) {
        put("audio_enabled", enabled);
    }

    public static boolean isAudioEnabled() {
        return prefs.getBoolean("audio_enabled", true);
    }

    public static void setFloatViewEnabled(boolean enabled) {
        put("float_view_enabled", enabled);
    }

    public static boolean isFloatViewEnabled() {
        return prefs.getBoolean("float_view_enabled", true);
    }

    public static void setSelectedLiveTypeName(String name) {
        prefs.edit().putString("live_type_name", name).apply();
    }

    /** The user turned location on in the prepare screen and has not been sent to the location settings since. */
    public static boolean shouldOpenGpsSettings() {
        // Both gps_enabled and gps_switch_changed true gives true. If either is false or was never
        // stored, the result is false.
        return isGpsOpen() && prefs.getBoolean("gps_switch_changed", false);
    }

    /** Location is off and the user has not asked to stop being prompted. */
    public static boolean shouldShowGpsDialog() {
        // With nothing stored, both defaults are false, so the dialog is due. Storing gps_enabled
        // true or gps_prompt_skipped true stops it.
        return !isGpsOpen() && !prefs.getBoolean("gps_prompt_skipped", false);
    }

    public static void setGpsPromptSkipped(boolean skipped) {
        put("gps_prompt_skipped", skipped);
    }
}
