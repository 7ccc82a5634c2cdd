/*
 * Stand-in for the live-video SDK's time text (no registry serves the SDK): milliseconds as
 * "mm:ss", or "hh:mm:ss" from an hour on.
 */
package com.easefun.polyv.foundationsdk.utils;

import java.util.Locale;

public class PolyvTimeUtils {

    public static String generateTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
