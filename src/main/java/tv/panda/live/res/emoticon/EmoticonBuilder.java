package tv.panda.live.res.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import tv.panda.live.res.model.FaceItem;

/** Builds the span of an emoticon key typed or put into an input box. */
public final class EmoticonBuilder {
    private EmoticonBuilder() {
    }

    /**
     * The span for key, sized width by height (fontHeight where those are not set yet), or null
     * when key is no emoticon's key.
     */
    public static EmoticonSpan buildSpan(Context context, String key, int height, int width, int fontHeight) {
        for (FaceItem face : EmoticonRepository.getFaces()) {
            if (face.key.equals(key)) {
                Drawable drawable = ContextCompat.getDrawable(context, face.resId);
                drawable.setBounds(0, 0, width > 0 ? width : fontHeight, height > 0 ? height : fontHeight);
                return new EmoticonSpan(drawable);
            }
        }
        return null;
    }
}
