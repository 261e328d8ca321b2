/*
 * Wraps ViewPager touch handling so that an IllegalArgumentException thrown by the base pager
 * while handling or intercepting a touch is caught and printed instead of crashing.
 */
package tv.panda.live.broadcast.giftrank;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager{

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts as false so a caught exception reports the event as not handled, and the pager
        // ignores that gesture step.
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
}
