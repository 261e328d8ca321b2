/*
 * Vertical, centred container that inflates an internal loading layout and forwards its own
 * visibility changes to the IngkeeProgressImageView inside it. Hiding the container therefore also
 * stops or releases the loading animation. Every constructor ends in initView, so progressView is
 * set once construction returns.
 */
package tv.panda.live.res.giftrank;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tv.panda.live.res.R;

/**
 * Ingkee loadingView
 */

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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IngkeeLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        View.inflate(getContext(), R.layout.layout_yk_loading_internal, this);
        // The inflated layout must contain the id loading as an IngkeeProgressImageView, or this
        // cast fails.
        progressView = (IngkeeProgressImageView) findViewById(R.id.loading);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Passes the same value down: INVISIBLE only stops the animation, GONE also drops its
        // frames.
        progressView.setLoadingVisibility(visibility);
    }
}
