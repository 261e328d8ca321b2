/*
 * Outlines text by drawing each laid-out line twice: onDraw first strokes every line of the
 * TextView's Layout in the outer colour, then lets TextView paint the normal fill on top. The
 * stroke uses the same padding and vertical gravity offset as TextView, so both passes line up.
 */
package tv.panda.live.xy.xymonster.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Outlined text: each line is drawn as a stroke in the outer colour, then the text itself in the
 * inner colour on top.
 */
public class StrokeTextView extends AppCompatTextView {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int outerColor;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outline starts in the text colour from the layout attributes until setOutterColor
        // changes it.
        outerColor = getCurrentTextColor();
    }

    public void setTextColors(int inner, int outer) {
        setTextColor(inner);
        setOutterColor(outer);
    }

    public void setOutterColor(int outer) {
        outerColor = outer;
        invalidate();
    }

    public int getOuterColor() {
        return outerColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // Copies size, typeface and other settings from the text paint on every draw, so later
            // text changes also apply to the outline.
            strokePaint.set(getPaint());
            strokePaint.setStyle(Paint.Style.STROKE);
            // Width grows with text size: 24 px text gives a 4 px stroke, half of which lies
            // outside the glyphs.
            strokePaint.setStrokeWidth(getTextSize() / 6);
            strokePaint.setColor(outerColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + strokeVerticalOffset(layout));
            CharSequence text = layout.getText();
            for (int i = 0; i < layout.getLineCount(); i++) {
                canvas.drawText(text, layout.getLineStart(i), layout.getLineEnd(i), layout.getLineLeft(i),
                        layout.getLineBaseline(i), strokePaint);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    private int strokeVerticalOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.TOP) {
            return 0;
        }
        int boxHeight = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (textHeight >= boxHeight) {
            return 0;
        }
        // A 100 px box with 40 px of text gives 60 for bottom gravity and 30 for centre.
        return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) >> 1;
    }
}
