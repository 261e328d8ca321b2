package com.qiniu.pili.droid.a;

import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Stand-in for Qiniu RTC's remote window (RTCVideoWindow): the view and surface a co-host's
 * picture shows in, and a(x, y, w, h) = where it is mixed into the anchor's stream.
 */
public class i {
    public final View root;
    public final GLSurfaceView surface;
    public final int[] mixRect = new int[4];

    public i(View root, GLSurfaceView surface) {
        this.root = root;
        this.surface = surface;
    }

    public void a(int x, int y, int width, int height) {
        mixRect[0] = x;
        mixRect[1] = y;
        mixRect[2] = width;
        mixRect[3] = height;
    }
}
