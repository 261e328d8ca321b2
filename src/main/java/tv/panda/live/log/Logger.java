/*
 * Sends every method to android.util.Log through tag(), which swaps a null tag for the default.
 * Messages pass through String.valueOf, so a null message prints as "null". i and info, e and
 * error, and logError and printException are aliases at the same level.
 */
package tv.panda.live.log;

import android.util.Log;

/**
 * The app's log, written to android.util.Log. A null tag is logged under "Logger".
 */
public class Logger {
    private static final String DEFAULT_TAG = "Logger";

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void log(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Object... args) {
        // Formats only when args are given, so a lone msg holding % is logged unchanged. With
        // args, "%d" and 5 give "5".
        Log.d(tag(tag), args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag(tag), String.valueOf(e), e);
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void printException(String tag, Throwable e) {
        error(tag, e);
    }

    public static void printMessage(String tag, String msg) {
        log(tag, msg);
    }
}
