package com.melbenex.mobi.core;

import android.util.Log;

/**
 * Diagnostic log. Arguments are always (tag, message); error and logError are one operation.
 */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void logError(String tag, String msg) {
        error(tag, msg);
    }
}
