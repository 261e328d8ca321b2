/*
 * ImageView that plays a frame-animation drawable and ties it to window attachment and to a
 * visibility value. It starts on attach. On detach it stops, releases the drawable, and remembers
 * to reload it on the next attach. Reloads are wrapped in an OutOfMemoryError catch so a failed
 * decode only logs. startAnimation and stopAnimation cast the current drawable to
 * AnimationDrawable, so any image set here must be one of those or none.
 */
package tv.panda.live.res.giftrank;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import tv.panda.live.res.R;

public class IngkeeProgressImageView extends ImageView {
    /**
     * Set on detach when a drawable was present, and cleared on the next attach after reloading.
     */
    private boolean reloadOnAttach;

    public IngkeeProgressImageView(Context context) {
        super(context);
        setImageResource(R.drawable.anim_yk_loading);
    }

    public IngkeeProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.anim_yk_loading);
    }

    public IngkeeProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.anim_yk_loading);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reloadOnAttach) {
            reloadOnAttach = false;
            try {
                setImageResource(R.drawable.anim_yk_loading);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Runs on every attach. If GONE cleared the image and no reload was flagged, getDrawable
        // is null and nothing starts.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
        // Clearing the drawable lets its frames be freed. A reattach reloads a drawable that was
        // there, as setLoadingVisibility(VISIBLE) does.
        reloadOnAttach = getDrawable() != null;
        setImageResource(0);
    }

    public void startAnimation(){
        AnimationDrawable frameAnimation = (AnimationDrawable) this.getDrawable();
        if(frameAnimation != null){
            frameAnimation.start();
        }
    }

    public void stopAnimation(){
        AnimationDrawable frameAnimation = (AnimationDrawable) this.getDrawable();
        if(frameAnimation != null){
            frameAnimation.stop();
        }
    }

    /**
     * Called by IngkeeLoadingView. VISIBLE sets the animation resource again and starts it.
     * INVISIBLE keeps the drawable and only stops it. GONE stops it and clears the image, so a
     * later VISIBLE is what brings it back.
     */
    public void setLoadingVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                try {
					setImageResource(R.drawable.anim_yk_loading);
                    startAnimation();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;

            case View.INVISIBLE:
                stopAnimation();
                break;
            case View.GONE:
                stopAnimation();
                setImageResource(0);
                break;

            default:
                break;
        }
    }
}
