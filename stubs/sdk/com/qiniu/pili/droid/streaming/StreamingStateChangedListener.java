package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu PLDroid streaming's state listener. */
public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
