package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu PLDroid streaming's stream status listener (bitrate of the stream). */
public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
