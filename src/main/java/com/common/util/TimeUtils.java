/*
 * Formats a millisecond duration as a clock string.
 */
package com.common.util;

import java.util.Locale;

public class TimeUtils {

    /**
     * Formats milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 125000 gives "02:05".
     */
    public static String stringForTime(int timeMs) {
        // Integer division drops leftover milliseconds, so 125999 ms counts as 125 seconds.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 90000000 ms gives "25:00:00".
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
