package tv.panda.live.image;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.util.AttributeSet;

import tv.panda.live.image.span.UrlImageSpanBuilder;

/** A TextView whose text may hold URL images: it binds them, so they are fetched and it redraws. */
public class DraweeTextView extends AppCompatTextView {

    public DraweeTextView(Context context) {
        super(context);
    }

    public DraweeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text instanceof Spanned) {
            for (UrlImageSpanBuilder.UrlImageSpan span : ((Spanned) text).getSpans(0, text.length(),
                    UrlImageSpanBuilder.UrlImageSpan.class)) {
                span.bind(this);
            }
        }
    }
}
