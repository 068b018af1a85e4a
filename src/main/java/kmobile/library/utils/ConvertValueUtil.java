/*
 * Formats byte counts as short size text for the download progress line.
 */
package kmobile.library.utils;

import java.util.Locale;

public class ConvertValueUtil {
    /**
     * Example: 1536 of 3145728 bytes reads "1.5 KB / 3.0 MB".
     */
    public static String getProgressDisplayLine(long current, long total) {
        return getSizeDisplay(current) + " / " + getSizeDisplay(total);
    }

    private static String getSizeDisplay(long bytes) {
        // Below 1024 the count is shown whole. From 1024 it is KB with one decimal, from 1048576
        // it is MB, and Locale.US keeps a point as the decimal mark.
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
