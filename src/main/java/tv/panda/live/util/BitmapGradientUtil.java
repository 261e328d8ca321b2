/*
 * Appends text to a SpannableStringBuilder and paints only the appended range with a bitmap
 * shader, so the glyphs take their colours from an image resource.
 */
package tv.panda.live.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/** Text painted with the colours of an image (a gradient picture) instead of one colour. */
public final class BitmapGradientUtil {
    private BitmapGradientUtil() {
    }

    public static void appendGradientText(SpannableStringBuilder builder, CharSequence text, Resources resources,
                                          int shaderRes) {
        // If the resource cannot be decoded, the text is still appended but gets no span.
        final Bitmap bitmap = BitmapFactory.decodeResource(resources, shaderRes);
        int start = builder.length();
        builder.append(text);
        if (bitmap != null) {
            builder.setSpan(new CharacterStyle() {
                @Override
                public void updateDrawState(TextPaint paint) {
                    // A new shader is made on every draw-state update; MIRROR repeats the picture
                    // flipped across the text's width, and CLAMP repeats its edge pixels beyond
                    // its height.
                    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.CLAMP));
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
