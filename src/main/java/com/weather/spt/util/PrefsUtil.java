/*
 * Wraps one private SharedPreferences file named NAME. Each getter reads it with a fallback. Each
 * writer opens an editor, sets one or more values and commits at once, so the write has reached
 * disk when the call returns, and the calling thread waits until then. Several aliases (getValue,
 * get, putValue, and clear with keys) only forward to getString, putString and remove. Reading a
 * key with a different type than it was stored with throws ClassCastException.
 */
package com.weather.spt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. getString gives null for a missing key.
 */
public class PrefsUtil {
    public static final String NAME = "weather_spt";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void putString(String key, String value, Context context) {
        // commit writes synchronously, and its boolean result is not passed back to the caller.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue, Context context) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String getValue(String key, Context context) {
        return getString(key, context);
    }

    public static void putValue(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static String get(String key, Context context) {
        return getString(key, context);
    }

    /** Stores a String, Boolean, Integer or Long under its own type; anything else as text. */
    public static void put(String key, Object value, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Boolean, Integer and Long keep their own type, so a later getBoolean, getInt or getLong
        // on the key works.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Strings and every other type land here as text: a Float 1.5f is stored as "1.5". A
            // null value removes the key, as putString with null does.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * All keys are removed in one commit. With no keys given, the commit changes nothing.
     */
    public static void remove(Context context, String... keys) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public static void clear(Context context) {
        // Empties the whole file, unlike the overload that takes keys.
        prefs(context).edit().clear().commit();
    }

    /** Removes the given keys only. */
    public static void clear(Context context, String... keys) {
        remove(context, keys);
    }
}
