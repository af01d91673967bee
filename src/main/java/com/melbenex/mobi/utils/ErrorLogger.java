package com.melbenex.mobi.utils;

import android.util.Log;

/**
 * Records non-fatal errors and messages. The single-string forms are one operation, and so are
 * the tag-and-exception forms.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        log(msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void log(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logError(String tag, Exception e) {
        log(tag, e);
    }
}
