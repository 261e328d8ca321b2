package tv.panda.live.util;

import tv.panda.live.detail.format.NumberFormatter;

/** Counts as the screens show them: up to 9999 as they are, then in 万 (see NumberFormatter). */
public class NumberUtils {
    /** The count of a server's text; 0 when it is no number. */
    public static long parse(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String format(long count) {
        return NumberFormatter.formatCount(String.valueOf(count));
    }
}
