/*
 * Edit text that shows emoticon keys as image spans. Each insertion's text is passed to
 * EmoticonBuilder, and a returned span is set over the inserted range. If there is no match, image
 * spans that reach past the insertion are rebuilt to start at its end. Emoticon size comes from
 * resetFontHeight; until it runs, all three sizes are 0. Measuring, gravity changes and setText
 * retry with plain text when the superclass throws ArrayIndexOutOfBoundsException.
 */
package tv.panda.live.xy.chat.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import tv.panda.live.res.emoticon.EmoticonBuilder;
import tv.panda.live.res.emoticon.EmoticonSpan;

/**
 * 带图文输入的控件
 *
 */

public class EmoticonsEditText extends AppCompatEditText {

    /**
     * Emoticon width and height both equal fontHeight once resetFontHeight runs.
     */
    private int emoticonWidth;
    private int emoticonHeight;
    private int fontHeight;

    private Context context;

    public EmoticonsEditText(Context context) {
        super(context);
        this.context = context;
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Call again after the text size changes, since the sizes are only read here and not tracked
     * automatically.
     */
    public void resetFontHeight() {
        fontHeight = getFontHeight();
        emoticonWidth = fontHeight;
        emoticonHeight = fontHeight;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only insertions are handled; a pure deletion has lengthAfter 0 and leaves the spans
        // alone.
        if (lengthAfter > 0) {
            int end = start + lengthAfter;
            // The whole inserted range is the lookup key, e.g. start 5 and lengthAfter 3 give the
            // text from index 5 up to 8.
            String key = text.toString().substring(start, end);

            EmoticonSpan span = EmoticonBuilder.buildSpan(context, key, emoticonHeight, emoticonWidth, fontHeight);

            if (span != null) {
                getText().setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {        // 后边追加一个字符，可能影响之前的span
                ImageSpan[] spans = getText().getSpans(start, end, ImageSpan.class);
                if(spans != null) {
                    for(int i = 0; i < spans.length; ++i) {
                        // For example, with end 8 and a span end of 9, spanEnd is 9, so the span
                        // moves to [8,9).
                        int spanEnd = getText().getSpanEnd(spans[i]);
                        if (end >= 0 && spanEnd > end) {
                            // The replacement keeps the old span's drawable but uses baseline
                            // alignment and covers only end to spanEnd.
                            ImageSpan imgSpan = new ImageSpan(spans[i].getDrawable(), ImageSpan.ALIGN_BASELINE);
                            getText().removeSpan(spans[i]);
                            getText().setSpan(imgSpan, end, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The retry resets the content to a plain String, which drops every span before
            // measuring again.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            // As in onMeasure, falling back to plain text discards the emoticon spans.
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The fallback calls setText with a String, which comes back through this override
            // with the spans dropped.
            setText(text.toString());
        }
    }

    private int getFontHeight() {

        // A fresh Paint carries only the text size, not the view's typeface, so the height
        // reflects default font metrics.
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative and bottom positive, so e.g. top -20.3 and bottom 5.1 give 25.4, rounded
        // up to 26 pixels.
        return (int) Math.ceil(fm.bottom - fm.top);
    }
}
