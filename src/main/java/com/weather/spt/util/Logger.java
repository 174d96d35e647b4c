/*
 * Wraps android.util.Log with one public static switch per level that any code can set, plus short
 * and long alias names that all go through the five level methods.
 */
package com.weather.spt.util;

import android.util.Log;

/**
 * Log output by level; each level can be switched off.
 */
public class Logger {
    /**
     * All levels start on; turning a flag off silences that level and every alias of it.
     */
    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (verboseEnabled) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * log goes to the debug level and logInfo to the info level.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }
}
