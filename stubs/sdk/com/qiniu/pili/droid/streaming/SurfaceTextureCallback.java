package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu PLDroid streaming's preview texture callback. */
public interface SurfaceTextureCallback {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix);
}
