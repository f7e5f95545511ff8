package com.app.log;

import net.brivabex.util.Logger;

/**
 * Reports caught exceptions to the log.
 */
public class ErrorReporter {

    public static void report(Class<?> source, String where, Exception e) {
        Logger.error(source.getSimpleName(), where, e);
    }
}
