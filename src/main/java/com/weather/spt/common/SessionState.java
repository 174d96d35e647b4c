/*
 * Process-wide static values that any class reads and writes directly, with no locking. They start
 * false or null on each launch, and nothing here saves them.
 */
package com.weather.spt.common;

/**
 * The sign-in state of this run: whether a user is signed in and the "token&userId&clientId"
 * authorisation.
 */
public class SessionState {
    /** Pref key of the date the weather was last loaded. */
    public static final String KEY_LAST_WEATHER_DATE = "lastWeatherDate";

    public static boolean isLoggedIn;
    public static String token;
    /** Cities still to be synced with the server. */
    public static boolean pendingSync;
    public static boolean panelCollapsed;
}
