package cn.nodemedia;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for NodeMedia's LivePublisher (the RTMP engine behind the stream SDK), which no
 * registry serves. It encodes and sends nothing: it keeps the audio and video parameters it is
 * given and reports the engine's states to its delegate on the main thread: 2000 starting,
 * 2001 publishing, 2002 failed, 2004 stopped, 2005 network lost while publishing (a test plays
 * the network's side with {@link #connectionBroken()}).
 */
public class LivePublisher {
    public static final int EVENT_STARTING = 2000;
    public static final int EVENT_PUBLISHING = 2001;
    public static final int EVENT_FAILED = 2002;
    public static final int EVENT_STOPPED = 2004;
    public static final int EVENT_NETWORK_LOST = 2005;

    public interface LivePublishDelegate {
        void onEventCallback(int event, String message);
    }

    private static LivePublishDelegate delegate;
    private static final Handler main = new Handler(Looper.getMainLooper());
    public static volatile String url = null;
    public static volatile int[] videoParam = null;
    public static volatile int[] audioParam = null;
    public static volatile boolean denoise = false;

    public static void setDelegate(LivePublishDelegate publishDelegate) {
        delegate = publishDelegate;
    }

    public static void setAudioParam(int sampleRate, int channels) {
        audioParam = new int[] {sampleRate, channels};
    }

    public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
        videoParam = new int[] {width, height, fps, bitrate, profile};
    }

    public static void setDenoiseEnable(boolean enabled) {
        denoise = enabled;
    }

    /** Starts sending to an rtmp:// URL; any other URL fails. */
    public static void startPublish(String rtmpUrl) {
        report(EVENT_STARTING, rtmpUrl);
        if (rtmpUrl != null && rtmpUrl.startsWith("rtmp://") && rtmpUrl.length() > 7) {
            url = rtmpUrl;
            report(EVENT_PUBLISHING, rtmpUrl);
        } else {
            report(EVENT_FAILED, "bad url: " + rtmpUrl);
        }
    }

    public static void stopPublish() {
        if (url != null) {
            url = null;
            report(EVENT_STOPPED, "");
        }
    }

    /** The network under the stream drops: nothing is sent any more. */
    public static void connectionBroken() {
        if (url != null) {
            url = null;
            report(EVENT_NETWORK_LOST, "");
        }
    }

    private static void report(final int event, final String message) {
        final LivePublishDelegate current = delegate;
        if (current != null) {
            main.post(() -> current.onEventCallback(event, message));
        }
    }
}
