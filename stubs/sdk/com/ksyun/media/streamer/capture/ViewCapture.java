package com.ksyun.media.streamer.capture;

import android.view.View;

import com.ksyun.media.streamer.kit.KSYStreamer;

/**
 * Stand-in for the KSY streamer SDK's view capture (no registry serves it), which would copy a
 * view into the stream as a picture layer; this one keeps what it is told and copies nothing.
 */
public class ViewCapture {
    /** The capture's output, connected to a mixer's sink pin. */
    public static class SrcPin {
        KSYStreamer.SinkPin sink;

        public void connect(KSYStreamer.SinkPin sink) {
            this.sink = sink;
        }
    }

    private final SrcPin srcPin = new SrcPin();
    private View view;
    private int width, height;
    private float fps;

    public ViewCapture(KSYStreamer.GLRender render) {
    }

    public SrcPin getSrcPin() {
        return srcPin;
    }

    public void setTargetResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUpdateFps(float fps) {
        this.fps = fps;
    }

    public void start(View view) {
        this.view = view;
    }

    public void stop() {
        view = null;
    }
}
