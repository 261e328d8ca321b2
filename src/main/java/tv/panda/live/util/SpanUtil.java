/*
 * Colours are applied as spans on the caller's builder, which is changed in place.
 */
package tv.panda.live.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Builds styled text. */
public final class SpanUtil {
    private SpanUtil() {
    }

    /** Appends text to builder in color. */
    public static void appendColored(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at either end from taking this colour.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
