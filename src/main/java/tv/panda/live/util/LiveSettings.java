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
}
