/*
 * debugEnabled is static state shared by every caller and stays false until init sets it, so debug
 * output is off by default. Each message goes through String.valueOf, so a null msg logs as "null"
 * instead of failing.
 */
package net.brivabex.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes to android.util.Log. error, warn and info always write; debug and log only when debug
 * output was enabled by init.
 */
public class Logger {

    /**
     * Written only by init and read by debug, log and Formatted.log.
     */
    private static boolean debugEnabled;

    public static void init(Context context, boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void log(String tag, String msg) {
        // Same as debug: it writes only when debug output is on.
        debug(tag, msg);
    }

    /** Logging with a String.format pattern, debug only. */
    public static class Formatted {
        public static void log(String tag, String format, Object... args) {
            if (debugEnabled) {
                // Formatting happens only when debug output is on, so disabled calls skip its
                // cost. A pattern that does not fit args throws an IllegalFormatException only in
                // that case.
                Log.d(tag, String.format(format, args));
            }
        }
    }
}
