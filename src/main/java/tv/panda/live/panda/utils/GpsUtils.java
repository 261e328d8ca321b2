package tv.panda.live.panda.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import tv.panda.live.util.GpsPrefs;

/** The prepare screen's location prompt: the system's location settings, and whether to ask again. */
public class GpsUtils {

    /** Opens the location settings; the location switch's change is then handled. */
    public static void openGpsSettings(Context context) {
        GpsPrefs.setGpsSwitchChanged(false);
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The user accepted: the prompt may come again. */
    public static void resetGpsPrompt() {
        GpsPrefs.setGpsPromptSkipped(false);
    }

    /** The user declined: no more prompts. */
    public static void skipGpsPrompt() {
        GpsPrefs.setGpsPromptSkipped(true);
    }
}
