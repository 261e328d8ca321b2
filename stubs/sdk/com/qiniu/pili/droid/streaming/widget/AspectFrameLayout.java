package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for Qiniu PLDroid streaming's preview frame that keeps the camera's aspect. */
public class AspectFrameLayout extends FrameLayout {
    public enum SHOW_MODE { REAL, FULL }

    public SHOW_MODE showMode = SHOW_MODE.REAL;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(SHOW_MODE mode) {
        showMode = mode;
    }
}
