package com.pandatv.streamsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.nodemedia.LivePublisher;

/**
 * Stand-in for the maker's stream SDK publisher (a camera device and encoder, which no registry
 * serves). It opens no camera and encodes nothing: it keeps the preview view, the camera in use
 * (0 back, 1 front), the flash and the focus indicator, and hands publishing to LivePublisher,
 * which reports the states to its delegate.
 */
public class StreamPublisher {
    public static volatile CameraPreviewView preview = null;
    public static volatile int camera = 0;
    public static volatile boolean flash = false;
    public static volatile View focusIndicator = null;

    public static void init(Context context) {
        camera = 0;
        flash = false;
    }

    public static void startPreview(Activity activity, CameraPreviewView view, int rotation, int cameraId) {
        preview = view;
        camera = cameraId;
    }

    public static void startPublish(String url) {
        LivePublisher.startPublish(url);
    }

    public static void stop() {
        LivePublisher.stopPublish();
    }

    /** Forgets the preview; a new startPreview opens it again. */
    public static void reset() {
        preview = null;
        flash = false;
    }

    /** Turns to the other camera and gives the one now in use. */
    public static int switchCamera(int rotation) {
        camera = 1 - camera;
        flash = false;
        return camera;
    }

    /** The front camera has no flash. */
    public static void setFlashEnabled(boolean enabled) {
        flash = enabled && camera == 0;
    }

    public static void setFocusIndicator(View indicator) {
        focusIndicator = indicator;
    }
}
