/*
 * An ImageView that plays the anim_yk_loading frame animation while attached and releases its
 * frames when detached or gone. Each constructor sets the animation drawable. onAttachedToWindow
 * starts it, reloading it first if an earlier detach cleared it, and onDetachedFromWindow stops it
 * and clears the image. applyVisibility lets a container map VISIBLE, INVISIBLE and GONE onto load
 * and start, stop, and stop and release.
 */
package tv.panda.live.broadcast.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import tv.panda.live.broadcast.R;

public class IngkeeProgressImageView extends ImageView {
    /**
     * True when a detach cleared a drawable that was showing, which tells the next attach to load
     * it again.
     */
    private boolean mReloadOnAttach;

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
        if (mReloadOnAttach) {
            mReloadOnAttach = false;
            // Decoding the frames can run out of memory; the error is only printed and the view
            // stays empty, so startAnimation below does nothing.
            try {
                setImageResource(R.drawable.anim_yk_loading);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        startAnimation();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
        // Clearing the image drops the frame drawable on detach. Reattaching or
        // applyVisibility(VISIBLE) loads it again.
        mReloadOnAttach = getDrawable() != null;
        setImageResource(0);
    }


    public void startAnimation() {
        // The cast requires any drawable set here to be an AnimationDrawable; after
        // setImageResource(0), getDrawable returns null and the call does nothing.
        AnimationDrawable animDrawable = (AnimationDrawable) getDrawable();
        if (animDrawable != null) {
            animDrawable.start();
        }
    }


    public void stopAnimation() {
        AnimationDrawable animDrawable = (AnimationDrawable) getDrawable();
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }


    public void applyVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                try {
                    // VISIBLE loads the resource again on every call, even when it is already set,
                    // so the animation starts from a fresh drawable.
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
                // GONE releases the frames and a later VISIBLE loads them again; any other value
                // is ignored.
                setImageResource(0);
                break;
        }
    }
}
