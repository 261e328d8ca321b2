/*
 * A vertically centered LinearLayout that inflates a loading layout and keeps the
 * IngkeeProgressImageView inside it in step with its own visibility. Every constructor runs
 * initView, and setVisibility forwards each change to the progress view, so its frame animation
 * starts, pauses or is released along with this container.
 */
package tv.panda.live.broadcast.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import tv.panda.live.broadcast.R;

public class IngkeeLoadingView extends LinearLayout {

    private IngkeeProgressImageView progressView;

    public IngkeeLoadingView(Context context) {
        super(context);
        initView();
    }


    public IngkeeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IngkeeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public IngkeeLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.layout_yk_loading_internal, this);
        // The inflated layout must contain an IngkeeProgressImageView with id loading, since the
        // cast and setVisibility both rely on it.
        progressView = (IngkeeProgressImageView) findViewById(R.id.loading);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only this view's own setVisibility is forwarded; hiding a parent layout does not reach
        // applyVisibility.
        progressView.applyVisibility(visibility);
    }
}
