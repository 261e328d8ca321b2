package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the KSY live streamer SDK's KSYStreamer (no registry serves it). A camera and an
 * RTMP publisher are a device and a renderer: this one captures and draws no frames. It keeps the
 * settings it is given and reports the states the app waits for: camera ready (info 1000) when
 * the preview starts, stream opened (info 0) once the push URL's host resolves, or the DNS error
 * (-1009) when it doesn't, and, while streaming, an upload rate equal to the initial video
 * bitrate. Listeners are called on the main thread. The last streamer made is {@link #last}; a
 * test plays the RTMP server's side with {@link #connectionBroken()}.
 */
public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** The GL context the filters and captures draw with. */
    public static class GLRender {
    }

    /** The camera; this one has no parameters to give. */
    public static class CameraCapture {
        public Camera.Parameters getCameraParameters() {
            return null;
        }

        public void setCameraParameters(Camera.Parameters parameters) {
        }
    }

    /** The filter chain: filter id 0 is none, any other id one filter with all beauty ratios. */
    public static class ImgTexFilterMgt {
        private final List<ImgFilterBase> filters = new ArrayList<>();
        private ImgFilterBase.OnErrorListener errorListener;

        public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
            errorListener = listener;
        }

        public void setFilter(GLRender render, int id) {
            filters.clear();
            if (id != 0) {
                filters.add(new ImgTexFilterBase());
            }
        }

        public List<ImgFilterBase> getFilter() {
            return filters;
        }
    }

    /** A pin an image source connects to. */
    public static class SinkPin {
    }

    /** The mixer of the picture layers: a rectangle per sink pin. */
    public static class ImgTexMixer {
        private final float[][] rects = new float[8][];

        public SinkPin getSinkPin(int index) {
            return new SinkPin();
        }

        public void setRenderRect(int index, float x, float y, float width, float height, float alpha) {
            rects[index] = new float[]{x, y, width, height, alpha};
        }
    }

    public static volatile KSYStreamer last;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final GLRender render = new GLRender();
    private final CameraCapture camera = new CameraCapture();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final ImgTexMixer mixer = new ImgTexMixer();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private GLSurfaceView display;
    public volatile String url;
    private int targetWidth = 1280, targetHeight = 720, initVideoKBitrate;
    public float targetFps = 15;
    public int facing;
    public boolean torch, audioMuted, frontMirror;
    public volatile boolean streaming;
    private volatile boolean previewing, released;

    public KSYStreamer(Context context) {
        last = this;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
        display = view;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void startCameraPreview() {
        if (!released && display != null && !previewing) {
            previewing = true;
            info(1000);
        }
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    /** Opens the stream on a worker: the URL must be rtmp:// with a host that resolves. */
    public boolean startStream() {
        if (released || streaming) {
            return false;
        }
        streaming = true;
        final String target = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = target == null ? null : Uri.parse(target).getHost();
                try {
                    if (!target.startsWith("rtmp://") || host == null) {
                        throw new IllegalArgumentException(target);
                    }
                    InetAddress.getByName(host);
                    info(0);
                } catch (Exception e) {
                    streaming = false;
                    error(-1009);
                }
            }
        }).start();
        return true;
    }

    /** The server drops the stream it is receiving: the publisher reports the broken connection. */
    public void connectionBroken() {
        if (streaming) {
            streaming = false;
            error(-1007);
        }
    }

    public boolean stopStream() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public int getCurrentUploadKBitrate() {
        return streaming ? initVideoKBitrate : 0;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        released = true;
        streaming = false;
        previewing = false;
    }

    public void switchCamera() {
        facing = 1 - facing;
    }

    public boolean toggleTorch(boolean open) {
        torch = open;
        return true;
    }

    public void setCameraFacing(int facing) {
        this.facing = facing;
    }

    public int getCameraFacing() {
        return facing;
    }

    public void setVideoKBitrate(int min, int max, int init) {
        initVideoKBitrate = init;
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public float getTargetFps() {
        return targetFps;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return render;
    }

    public CameraCapture getCameraCapture() {
        return camera;
    }

    public ImgTexMixer getImgTexMixer() {
        return mixer;
    }

    // Settings a device without an encoder has no use for.
    public void setAudioKBitrate(int kbps) {
    }

    public void setPreviewResolution(int index) {
    }

    public void setCameraCaptureResolution(int index) {
    }

    public void setTargetResolution(int index) {
    }

    public void setVideoCodecId(int id) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setEnableRepeatLastFrame(boolean enable) {
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
    }

    public void setFrontCameraMirror(boolean mirror) {
        frontMirror = mirror;
    }

    public void setMuteAudio(boolean mute) {
        audioMuted = mute;
    }

    public void setEnableAudioPreview(boolean enable) {
    }

    public void setAudioEncodeProfile(int profile) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setUseDummyAudioCapture(boolean dummy) {
    }

    public void setPreviewFps(float fps) {
    }

    private void info(final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onInfo(what, 0, 0);
                }
            }
        });
    }

    private void error(final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(what, 0, 0);
                }
            }
        });
    }
}
