/*
 * Stand-in for Umeng analytics (com.umeng.umsdk:common is not served here). It sends nothing;
 * in debug mode it logs the pages and screens.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static boolean debug;

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    private static void log(String text) {
        if (debug) {
            Log.d("MobclickAgent", text);
        }
    }
}
