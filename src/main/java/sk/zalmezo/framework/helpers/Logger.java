package sk.zalmezo.framework.helpers;

import android.util.Log;

/**
 * Writes the framework's log lines to the Android log. Safe from any thread.
 */
public class Logger {
    public static final String TAG = "Framework";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
