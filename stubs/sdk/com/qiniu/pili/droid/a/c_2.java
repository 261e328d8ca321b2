package com.qiniu.pili.droid.a;

/** Stand-in for Qiniu RTC's conference state listener: a(state, code) = onConferenceStateChanged. */
public interface c_2 {
    void a(b_2 state, int code);
}
