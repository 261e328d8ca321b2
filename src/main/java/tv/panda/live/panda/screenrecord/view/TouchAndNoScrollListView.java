/*
 * Tracks whether a touch gesture is in progress on the list and, while it is, drops setSelection
 * calls so programmatic jumps cannot move the list under the user's finger.
 */
package tv.panda.live.panda.screenrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchAndNoScrollListView extends ListView {
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    boolean touchActive = false;

    public TouchAndNoScrollListView(Context context) {
        super(context);
    }

    public TouchAndNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchAndNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                break;
        }

        // The flag is set before dispatch, so setSelection calls made while handling this event
        // already see it.
        return super.dispatchTouchEvent(ev);
    }

    /** Ignores programmatic selection changes while the user is touching the list. */
    @Override
    public void setSelection(int position) {
        if (!touchActive) {
            super.setSelection(position);
        }
    }
}
