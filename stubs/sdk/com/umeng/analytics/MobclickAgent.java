package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent: the served analytics jar needs Umeng's common SDK,
 * which no registry here serves. It tracks the page the user is on, as the real agent does
 * between onResume and onPause, and sends nothing.
 */
public class MobclickAgent {
    private static String currentPage;

    public static synchronized void onResume(Context context) {
        currentPage = context.getClass().getName();
    }

    public static synchronized void onPause(Context context) {
        if (context.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
