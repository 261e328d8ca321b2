package tv.panda.live.emoji.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import tv.panda.live.res.emoticon.EmoticonRepository;
import tv.panda.live.res.model.FaceItem;

/**
 * Shows the emoticon keys of a message as their images: each key of text found in content gets an
 * image span the height of the view's text (width and height, when positive, give the size in px).
 */
public final class EmojiRenderer {
    private EmojiRenderer() {
    }

    /** The spans are built per message and nothing is cached, so a closing screen has nothing to free. */
    public static void release() {
    }

    public static void render(Context context, TextView view, String text, SpannableStringBuilder content,
                              int width, int height) {
        if (text == null || text.indexOf('[') < 0) {
            return;
        }
        int size = (int) view.getTextSize();
        String all = content.toString();
        int from = all.lastIndexOf(text);
        for (FaceItem face : EmoticonRepository.getFaces()) {
            for (int at = all.indexOf(face.key, Math.max(from, 0)); at >= 0; at = all.indexOf(face.key, at + face.key.length())) {
                Drawable drawable = ContextCompat.getDrawable(context, face.resId);
                drawable.setBounds(0, 0, width > 0 ? width : size, height > 0 ? height : size);
                content.setSpan(new ImageSpan(drawable), at, at + face.key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
