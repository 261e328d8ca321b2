/*
 * A ListView that drops setSelection calls while a finger is on the list. dispatchTouchEvent
 * records the touch state before passing each event on, and setSelection reads that state to
 * decide whether to move.
 */
package tv.panda.live.broadcast.screenrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class HaveTouchNoScrollListview extends ListView {
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; every other action, such as
     * ACTION_MOVE, leaves it as it was.
     */
    boolean isTouching = false;

    public HaveTouchNoScrollListview(Context context) {
        super(context);
    }

    public HaveTouchNoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HaveTouchNoScrollListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setSelection(int position) {
        // A call made during a touch is dropped, not deferred: nothing applies the position once
        // the finger lifts.
        if (!isTouching) {
            super.setSelection(position);
        }
    }
}
