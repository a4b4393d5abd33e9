/*
 * Writes debug and error messages to logcat under one tag; a null message is logged as "null".
 */
package app.support;

import android.util.Log;

public class Logger {
    private static final String TAG = "assistant";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
