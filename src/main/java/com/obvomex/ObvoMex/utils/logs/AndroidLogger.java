package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

/**
 * The app's log: exceptions, messages and requests go to logcat under one tag each. A null message
 * is logged as "null" rather than dropped.
 */
public class AndroidLogger {
    private static final String TAG = "ObvoMex";
    private static final String TAG_AAP = "ObvoMexAAP";
    private static final String TAG_REQUEST = "ObvoMexRequest";

    public static void logException(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logAAPMessage(String message) {
        Log.d(TAG_AAP, String.valueOf(message));
    }

    /** One line a request, in the order they are made: its type, then the command. */
    public static void printRequestsInOrder(Object requestType, Object restCommand) {
        Log.d(TAG_REQUEST, requestType + " " + restCommand);
    }
}
