package tv.panda.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The program's stored settings: whether the user stays logged in (auto-login on the next start),
 * the last account name and the country of its phone number.
 */
public class PrefsUtil {
    private static final String NAME = "live_settings";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The same store, for the settings kept by other modules' helpers. */
    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static void setLoginState(boolean loggedIn) {
        prefs.edit().putBoolean("login_state", loggedIn).apply();
    }

    public static boolean getLoginState() {
        return prefs.getBoolean("login_state", false);
    }

    public static void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public static String getUsername() {
        return prefs.getString("username", "");
    }

    public static void setCountry(String name, String code) {
        prefs.edit().putString("country_name", name).putString("country_code", code).apply();
    }

    /** The saved country's name and code; empty strings when none was saved. */
    public static Pair<String, String> getCountry() {
        return new Pair<>(prefs.getString("country_name", ""), prefs.getString("country_code", ""));
    }

    public static void saveMobile(String mobile) {
        prefs.edit().putString("mobile", mobile).apply();
    }

    /** The encoder choices of the settings screen, as positions in their string arrays. */
    public static void setVideoBitrateIndex(int index) {
        prefs.edit().putInt("video_bitrate_index", index).apply();
    }

    public static int getVideoBitrateIndex() {
        return prefs.getInt("video_bitrate_index", 0);
    }

    public static void setVideoSizeIndex(int index) {
        prefs.edit().putInt("video_size_index", index).apply();
    }

    public static int getVideoSizeIndex() {
        return prefs.getInt("video_size_index", 0);
    }

    public static void setVideoFpsIndex(int index) {
        prefs.edit().putInt("video_fps_index", index).apply();
    }

    public static int getVideoFpsIndex() {
        return prefs.getInt("video_fps_index", 0);
    }
}
