/*
 * open wraps the application context's private preferences, so the storage does not keep an
 * activity alive; read and write map each area-code key to the bean's Gson JSON.
 */
package com.weather.spt.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weather.spt.bean.WeatherBean;

/**
 * The weather cache: one WeatherBean per area code, kept as JSON in the preferences file named by
 * the options.
 */
public class WeatherStorage {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public static class Options {
        final Context context;
        final String name;

        public Options(Context context, String name) {
            this.context = context;
            this.name = name;
        }
    }

    private WeatherStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Throws NullPointerException without a context. */
    public static WeatherStorage open(Options options) {
        return new WeatherStorage(options.context.getApplicationContext().getSharedPreferences(options.name, Context.MODE_PRIVATE));
    }

    /** The bean cached for the code, or null. */
    public WeatherBean read(String code) {
        String json = prefs.getString(code, null);
        // A missing key gives null; malformed JSON makes Gson throw, which the caller sees as a
        // runtime exception.
        return json == null ? null : gson.fromJson(json, WeatherBean.class);
    }

    public void write(String code, WeatherBean bean) {
        // commit writes synchronously and blocks the calling thread until the value is stored;
        // WeatherCacheTask calls it from a worker thread.
        prefs.edit().putString(code, gson.toJson(bean)).commit();
    }
}
