/*
 * Logs to Android's Log under one fixed tag, turning any message, null included, into text with
 * String.valueOf.
 */
package kmobile.library.utils;

public class Log {
    private static final String TAG = "kmobile";

    public static void i(Object message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
