package com.qiniu.pili.droid.a;

/** Stand-in for Qiniu RTC's conference states (RTCConferenceState), under the app's obfuscated name. */
public enum b_2 {
    READY, CONNECTING, CONNECTED, RECONNECTING, RECONNECTED, VIDEO_PUBLISH_FAILED, AUDIO_PUBLISH_FAILED, USER_JOINED_AGAIN
}
