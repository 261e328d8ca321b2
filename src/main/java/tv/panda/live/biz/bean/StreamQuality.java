package tv.panda.live.biz.bean;

import tv.panda.live.util.PrefsUtil;
import tv.panda.live.util.VideoQualityConfig;

/** The encoder settings the anchor chose in the settings screen (size, bitrate, frame rate). */
public class StreamQuality {
    public int width;
    public int height;
    public int bitrate;
    public double fps;

    public void load() {
        int[] size = VideoQualityConfig.getLowResolution(PrefsUtil.getVideoSizeIndex());
        width = size[0];
        height = size[1];
        bitrate = VideoQualityConfig.getLowBitrate(PrefsUtil.getVideoBitrateIndex());
        fps = VideoQualityConfig.getLowFps(PrefsUtil.getVideoFpsIndex());
    }
}
