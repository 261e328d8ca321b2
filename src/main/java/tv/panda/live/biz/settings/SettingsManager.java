package tv.panda.live.biz.settings;

import tv.panda.live.util.PrefsUtil;

/**
 * The broadcast settings of the settings screen that the camera screens read: the mirror mode
 * (1 mirrored, 2 not mirrored), kept with the program's other stored settings.
 */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    public int getMirrorMode() {
        return PrefsUtil.getPrefs().getInt("mirror_mode", 2);
    }

    public void setMirrorMode(int mode) {
        PrefsUtil.getPrefs().edit().putInt("mirror_mode", mode).apply();
    }
}
