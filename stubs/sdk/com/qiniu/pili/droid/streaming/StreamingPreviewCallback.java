package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu PLDroid streaming's preview frame callback. */
public interface StreamingPreviewCallback {
    boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long tsInNanoTime);
}
