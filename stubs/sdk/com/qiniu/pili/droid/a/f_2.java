package com.qiniu.pili.droid.a;

/**
 * Stand-in for Qiniu RTC's remote window listener: a(window, userId) = a co-host's picture is in
 * the window, b(window, userId) = it left.
 */
public interface f_2 {
    void a(i window, String userId);

    void b(i window, String userId);
}
