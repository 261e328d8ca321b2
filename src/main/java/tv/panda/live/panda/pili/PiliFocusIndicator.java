package tv.panda.live.panda.pili;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame shown where the camera focuses (it holds the focus_indicator view). */
public class PiliFocusIndicator extends FrameLayout {
    public PiliFocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
