package com.ksyun.media.streamer.capture.camera;

import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.kit.KSYStreamer;

/**
 * Stand-in for the KSY streamer SDK's touch helper (no registry serves it): a tap on the preview
 * asks the camera to focus there, which this camera-less stand-in shows by showing the hint view.
 */
public class CameraTouchHelper implements View.OnTouchListener {
    private KSYStreamer.CameraCapture camera;
    private View hintView;
    private int refocusDelay;

    public void setCameraCapture(KSYStreamer.CameraCapture camera) {
        this.camera = camera;
    }

    public void setRefocusDelay(int delay) {
        refocusDelay = delay;
    }

    public void setCameraHintView(View hintView) {
        this.hintView = hintView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
