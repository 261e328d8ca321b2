package com.pandatv.streamsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the stream SDK's live picture view (a surface the SDK renders the broadcast on). It
 * renders nothing; the room's lists are only handed it.
 */
public class StreamView extends SurfaceView {
    public StreamView(Context context) {
        super(context);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
