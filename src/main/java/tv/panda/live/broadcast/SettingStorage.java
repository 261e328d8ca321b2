package tv.panda.live.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's stored choices: danmaku on or off, and the positions chosen in the video size,
 * bitrate and frame-rate spinners (ConstantUtils turns them into values). Kept in the program's
 * settings store, reached through the recorder screen (MainActivity.mThis).
 */
public class SettingStorage {
    /** The last of each table: 1280x720, 2 Mbit/s, 30 fps. */
    private static final int DEFAULT_INDEX = 2;

    private static SharedPreferences prefs() {
        return MainActivity.mThis.getApplicationContext().getSharedPreferences("live_settings", Context.MODE_PRIVATE);
    }

    public static boolean IsDanmuOpen() {
        return prefs().getBoolean("recorder_danmu_open", true);
    }

    public static void SetDanmuOpen(boolean open) {
        prefs().edit().putBoolean("recorder_danmu_open", open).apply();
    }

    public static int GetVideoSize() {
        return prefs().getInt("recorder_video_size", DEFAULT_INDEX);
    }

    public static void SetVideoSize(int index) {
        prefs().edit().putInt("recorder_video_size", index).apply();
    }

    public static int GetVideoBitRate() {
        return prefs().getInt("recorder_video_bitrate", DEFAULT_INDEX);
    }

    public static void SetVideoBitRate(int index) {
        prefs().edit().putInt("recorder_video_bitrate", index).apply();
    }

    public static int GetVideoFps() {
        return prefs().getInt("recorder_video_fps", DEFAULT_INDEX);
    }

    public static void SetVideoFps(int index) {
        prefs().edit().putInt("recorder_video_fps", index).apply();
    }
}
