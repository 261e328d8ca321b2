package tv.panda.live.broadcast;

/**
 * The recorder's video choices, in the order of its spinners (arrays recorder_videosize,
 * recorder_videobitrate, recorder_videofps).
 */
public class ConstantUtils {
    private static final int[][] VIDEO_SIZES = {{640, 360}, {960, 540}, {1280, 720}};
    private static final int[] VIDEO_BITRATES = {800 * 1024, 1200 * 1024, 2048 * 1024};
    private static final int[] VIDEO_FPS = {15, 24, 30};

    /** {width, height} */
    public static int[] GetVideoSize(int index) {
        return VIDEO_SIZES[index].clone();
    }

    /** bits per second */
    public static int getVideoBitRate(int index) {
        return VIDEO_BITRATES[index];
    }

    public static int getVideoFps(int index) {
        return VIDEO_FPS[index];
    }
}
