/*
 * Logs errors and info lines to logcat, under a fixed tag or one the caller gives, with a stack
 * trace whenever a throwable is passed.
 */
package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

/**
 * Short logging calls: a message (with optional format arguments), or a throwable.
 */
public class L {
    private static final String TAG = "ObvoMex";

    public static void e(String message, Object... args) {
        // The message is formatted only when arguments are given, so a message containing a lone
        // percent sign is logged as written.
        Log.e(TAG, args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
