package tv.panda.live.res.emoticon;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** The image of an emoticon key in an input box, on the text's baseline. */
public class EmoticonSpan extends ImageSpan {
    public EmoticonSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }
}
