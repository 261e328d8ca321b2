package tv.panda.live.biz.bean;

import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.VideoQualityConfig;

/**
 * The vertical broadcast's encoder settings, as the settings screen stored them (GpsPrefs indices
 * into the low-quality tables of VideoQualityConfig; portrait, so width is the smaller side).
 */
public class StreamConfig {
    public double fps;
    public int bitrate;
    public int width;
    public int height;

    public void load() {
        fps = VideoQualityConfig.getLowFps(GpsPrefs.getFramerate());
        bitrate = VideoQualityConfig.getLowBitrate(GpsPrefs.getBitrate());
        int[] size = VideoQualityConfig.getLowResolution(GpsPrefs.getVideoSize());
        width = size[1];
        height = size[0];
    }
}
