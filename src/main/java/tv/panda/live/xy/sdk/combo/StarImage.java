/*
 * Moves one star image along a Bezier path while it blinks, spins and pulses, then tells its
 * StarBurstEmitter it is done. start must run first: it builds the path and picks the image.
 * animate then drives the star's position through setFab.
 */
package tv.panda.live.xy.sdk.combo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import tv.panda.live.xy.R;

public class StarImage extends AppCompatImageView {
    private BezierPath path;
    private StarBurstEmitter owner;

    public StarImage(Context context) {
        this(context, null);
    }

    public StarImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(final StarBurstEmitter parent, Context context, Point sP, Point eP, float c0Y) {
        owner = parent;
        path = new BezierPath();
        // The path starts at (0, 0) and setFab writes translation, so every point is an offset
        // from the view's laid-out position; the curve bends through (200, c0Y) and ends at eP.
        path.addPoint(0, 0);
        path.addCurvePoint(200, c0Y, eP.x, eP.y);
        // nRound is 0, 1 or 2; the value 0 falls through to star3.
        int nRound = (int) (Math.random() * 3);
        if (1 == nRound) {
            setImageResource(R.drawable.pl_libxy_xy_star1);
        } else if (2 == nRound) {
            setImageResource(R.drawable.pl_libxy_xy_star2);
        } else {
            setImageResource(R.drawable.pl_libxy_xy_star3);
        }
    }

    public void setFab(BezierPoint newLoc) {
        setTranslationX(newLoc.x);
        setTranslationY(newLoc.y);
    }

    /**
     * 执行动画
     */
    public void animate(String propertyName) {
        // ObjectAnimator calls the setter named after propertyName with each BezierPoint the
        // evaluator returns, so animate("fab") drives setFab. The path takes 1000 to 2199 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofObject(this,
                propertyName, new BezierEvaluator(),
                path.getPoints().toArray());
        animator1.setDuration((int) (Math.random() * 1200) + 1000);

        AnimatorSet animationSet = new AnimatorSet();

        //透明度动画
        ObjectAnimator mAnimatorAlpha = ObjectAnimator.ofFloat(this,
                "alpha", 0.6f, 1.0f);
        // Alpha goes from 0.6 to 1 over 300 to 399 ms, four runs in all. Rotation makes three full
        // turns in 2000 to 2199 ms. Both scales share one random 100 to 299 ms duration and run
        // six times, so X and Y stay in step.
        mAnimatorAlpha.setDuration((int) (Math.random() * 100) + 300);
        mAnimatorAlpha.setRepeatCount(3);
        //旋转动画
        ObjectAnimator mAnimatorRotation = ObjectAnimator.ofFloat(this,
                "rotation", 0f, 360f * 3);
        mAnimatorRotation.setDuration((int) (Math.random() * 200) + 2000);
        //缩放动画
        int nRandom = (int) (Math.random() * 200);
        nRandom += 100;
        ObjectAnimator mScaleRotationX = ObjectAnimator.ofFloat(this,
                "scaleX", 1f, 1.3f);
        mScaleRotationX.setDuration(nRandom);
        mScaleRotationX.setRepeatCount(5);
        ObjectAnimator mScalRotationY = ObjectAnimator.ofFloat(this,
                "scaleY", 1f, 1.3f);
        mScalRotationY.setDuration(nRandom);
        mScalRotationY.setRepeatCount(5);

        animationSet.play(animator1)
                .with(mAnimatorAlpha)
                .with(mAnimatorRotation)
                .with(mScaleRotationX)
                .with(mScalRotationY);
        animationSet.start();

        // Only the end of the path animator triggers removal, so the star is handed back on
        // reaching eP even if the spin is still running.
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (owner != null)
                    owner.onStarRemoved(StarImage.this);
            }
        });
    }

}
