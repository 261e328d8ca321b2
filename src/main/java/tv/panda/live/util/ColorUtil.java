package tv.panda.live.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/** Reads colours that messages carry as text. */
public final class ColorUtil {
    private ColorUtil() {
    }

    /** The colour "#rrggbb" (or "rrggbb") names; the colour resource fallback when it names none. */
    public static int parseColor(Context context, String color, int fallback) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(formatColor(color));
            } catch (IllegalArgumentException e) {
                // not a colour: the fallback
            }
        }
        return ContextCompat.getColor(context, fallback);
    }

    /** The colour text with its leading "#", as Color.parseColor takes it. */
    public static String formatColor(String color) {
        return color.startsWith("#") ? color : "#" + color;
    }
}
