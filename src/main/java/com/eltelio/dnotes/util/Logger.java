/*
 * Thin static pass-through that maps trace, debug, info, warning and error onto Log.v, d, i, w and
 * e with the caller's tag.
 */
package com.eltelio.dnotes.util;

import android.util.Log;

/**
 * The app's log, on android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * The throwable is handed to Log, so its stack trace is printed too.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
