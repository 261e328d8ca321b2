package tv.panda.live.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times of chat messages, given in seconds. */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** Day and time, as a conversation's time label shows them. */
    public static String formatDate(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /** The time of day of a conversation's last message. */
    public static String formatTime(long seconds) {
        return format("HH:mm", seconds);
    }

    private static String format(String pattern, long seconds) {
        return seconds <= 0 ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
