/*
 * Text view that can redraw itself without stopping. While refreshEmotion is true, each onDraw
 * schedules another invalidate 10 ms later, so drawing repeats about every frame.
 * setRefreshEmotion posts an invalidate so the change takes effect at the next draw.
 */
package tv.panda.live.res.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ChatTextView extends AppCompatTextView {

    boolean refreshEmotion = false;


    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getRefreshEmotion() {
        return refreshEmotion;
    }

    public void setRefreshEmotion(boolean refreshEmotion) {
        this.refreshEmotion = refreshEmotion;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The loop ends only after the flag is set false; the next draw then schedules nothing.
        if (refreshEmotion)
            postInvalidateDelayed(10);
    }


}
