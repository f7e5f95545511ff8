/*
 * Formats elapsed seconds as zero-padded minutes and seconds, with an unpadded hour field added at
 * 3600 and above. The long overload takes milliseconds and drops the fraction.
 */
package net.brivabex.util;

import java.util.Locale;

/**
 * Elapsed time as "mm:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormat {

    public static String format(int seconds) {
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        // Example: 3725 gives h=1, m=125/60=2, s=5, so "1:02:05". A value of 125 gives h=0 and
        // "02:05".
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String format(long millis) {
        return format((int) (millis / 1000));
    }
}
