/*
 * Logs a throwable with its stack trace under one tag, at error or warning level.
 */
package jp.selmelor.log;

import android.util.Log;

/**
 * Writes caught exceptions to the system log.
 */
public final class Logger {

    private static final String TAG = "selmelor";

    public static void error(Throwable throwable) {
        // String.valueOf turns a missing message into the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
