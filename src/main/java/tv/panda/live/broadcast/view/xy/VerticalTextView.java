/*
 * Shows a TextView's text turned a quarter turn, read either top-to-bottom or bottom-to-top. Every
 * constructor calls adjustGravity, which chooses the direction from the vertical gravity and
 * records it in rotated. onMeasure measures with the width and height specs swapped and then swaps
 * the result. onDraw rotates the canvas about the matching corner before drawing the text layout.
 */
package tv.panda.live.broadcast.view.xy;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    //顺时针旋转90度 false 逆时针旋转90度
    boolean rotated;

    public VerticalTextView(Context context) {
        super(context);
        adjustGravity();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustGravity();
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adjustGravity();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        adjustGravity();
    }

    /**
     * Vertical gravity BOTTOM -> TOP and rotate counter-clockwise, otherwise rotate clockwise
     */
    private void adjustGravity() {
        // In the layout editor this returns early, so rotated keeps its default false and the
        // preview draws counter-clockwise.
        if (isInEditMode()) return;

        final int gravity = getGravity();
        // Only BOTTOM gravity selects counter-clockwise; it is replaced by TOP while the
        // horizontal bits are kept, e.g. BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL.
        // Any other gravity, including none, selects clockwise.
        if (Gravity.isVertical(gravity)
                && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    | Gravity.TOP);
            rotated = false;
        } else {
            rotated = true;
        }
    }

    // Calculate width & height (swap -Xs & -Ys)
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The specs are passed in swapped order, so the text is laid out as if the view were
        // already turned: the height available to the view becomes the width available to each
        // line.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        // The measured size is swapped back, e.g. text measured 200 wide by 40 tall gives a view
        // 40 wide and 200 tall.
        setMeasuredDimension(
                getMeasuredHeight(),
                getMeasuredWidth());
    }

    // Draws text on appropriate offset
    @Override
    protected void onDraw(Canvas canvas) {
        // TextView's own drawing is bypassed, so the paint colour and drawable state are set here;
        // this keeps state-dependent text colours working.
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Clockwise moves the layout origin to the top-right corner and runs text downward;
        // counter-clockwise moves it to the bottom-left corner and runs text upward.
        if (rotated) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        // Padding is applied after the rotation, so the left padding falls along the direction the
        // text reads.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

}
