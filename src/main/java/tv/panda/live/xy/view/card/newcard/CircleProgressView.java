/*
 * Draws a progress ring: setProgress animates the stored value from its current value to the
 * target, redrawing on each step, and onDraw paints the full background circle and then, when
 * visible, an orange arc for the current value. The listener hears only when an animation
 * finishes.
 */
package tv.panda.live.xy.view.card.newcard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the card's avatar: a background circle and an arc for the progress (0..100),
 * which moves to a new value in an animation and then tells its listener.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int backgroundColor = Color.LTGRAY;
    private float progress;
    private boolean progressVisible = true;
    private CircleProgressImageView.OnAnimationListener listener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float target) {
        // Starts from the current value, possibly one still mid-animation, so the arc moves on
        // without jumping back.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, target);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read at the end, so one set after the animation starts still
                // hears it.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void setBackgroundProgressColor(String color) {
        backgroundColor = Color.parseColor(color);
        invalidate();
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        invalidate();
    }

    public void setOnAnimationListener(CircleProgressImageView.OnAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is one twentieth of the width, at least 2 px; a width of 100 gives 5.
        float stroke = Math.max(2, getWidth() / 20f);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the line stays inside the view: width 100 with stroke 5
        // gives an oval from 2.5 to 97.5.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(backgroundColor);
        canvas.drawOval(oval, paint);
        if (progressVisible) {
            paint.setColor(Color.rgb(255, 160, 0));
            // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 90 degrees,
            // a quarter ring.
            canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
        }
    }
}
