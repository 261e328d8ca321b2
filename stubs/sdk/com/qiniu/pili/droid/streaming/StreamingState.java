package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu PLDroid streaming's states of a camera stream (see RTC manager e_2). */
public enum StreamingState {
    UNKNOWN, PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, SENDING_BUFFER_EMPTY,
    SENDING_BUFFER_FULL, AUDIO_RECORDING_FAIL, OPEN_CAMERA_FAIL, DISCONNECTED, CAMERA_SWITCHED, TORCH_INFO
}
