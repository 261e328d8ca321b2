package tv.panda.live.panda.gamepk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the game PK panel's pages: it tells the panel when a page wants to go back and when it
 * shows or hides.
 */
public abstract class GamePkBaseView extends FrameLayout implements View.OnClickListener {
    public interface ViewListener {
        void onBack();

        void setLittleViewVisibility(int visibility);
    }

    protected ViewListener viewListener;

    public GamePkBaseView(Context context) {
        super(context);
    }

    public GamePkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamePkBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
