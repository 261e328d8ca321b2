/*
 * A compound view that stacks a circular progress ring over a round avatar. It inflates its own
 * layout, brings the ring to the front and loads the avatar right away, so the avatar slot is
 * filled before any URL arrives. Progress, color, visibility and animation calls are passed
 * through to the inner CircleProgressView, and loadHeadIcon picks between a resized network image
 * and the bundled default avatar.
 */
package tv.panda.live.xy.view.card.newcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.xy.R;

/**
 * 带进度条的大头像
 */
public class CircleProgressImageView extends RelativeLayout {

    private CircleProgressView progressView;
    private SimpleDraweeView headIcon;

    public CircleProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CircleProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CircleProgressImageView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // In the layout editor nothing is inflated, so both child fields stay null there.
        if (!isInEditMode()) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.pl_libxy_xy_circle_progress_image_view, this, true);
            progressView = (CircleProgressView) findViewById(R.id.cpv_progress);
            headIcon = (SimpleDraweeView) findViewById(R.id.sdv_head_icon);
            // This draws the progress ring above the avatar image.
            progressView.bringToFront();
            loadHeadIcon("");
        }
    }

    /**
     * Only URLs that ImageUrlUtil.isImageUrl accepts are fetched. Anything else shows the default
     * avatar resource at the same size.
     */
    public void loadHeadIcon(String headUrl) {
        if (ImageUrlUtil.isImageUrl(headUrl)) {
            ImageLoader.loadResized(headIcon,
                    R.dimen.pl_libxy_xy_card_head_icon_width, R.dimen.pl_libxy_xy_card_head_icon_height, headUrl);
        } else {
            ImageLoader.loadResource(headIcon,
                    R.dimen.pl_libxy_xy_card_head_icon_width, R.dimen.pl_libxy_xy_card_head_icon_height, R.drawable.pl_libxy_xy_default_user_host_avatar);
        }
    }


    public float getProgress(){
        return progressView.getProgress();
    }

    public void setProgress(float progress) {
        progressView.setProgress(progress);
    }

    public void setBackgroundProgressColor(String color) {
        progressView.setBackgroundProgressColor(color);
    }

    public void setProgressVisible(boolean isProgressVisible) {
        progressView.setProgressVisible(isProgressVisible);
    }

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        progressView.setOnAnimationListener(onAnimationListener);
    }

    /**
     * A callback handed through to the inner progress view via setOnAnimationListener.
     */
    public interface OnAnimationListener {
        void onAnimationEnd();
    }
}
