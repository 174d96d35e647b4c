/*
 * Maps air-quality texts, weather descriptions, server icon codes and alert entries to mipmap
 * resource ids by building a resource name and looking it up at run time through the application
 * context. Weather texts are first reduced to one of seven kinds, and alert entries are turned
 * into codes through DeviceUtils.
 */
package com.weather.spt.util;

import android.content.Context;

import com.weather.spt.app.WeatherApplication;

/**
 * Icon resource ids by name: air quality "aqi_1".."aqi_6", weather "weather_<kind>_day|night"
 * (kinds sunny, cloudy, overcast, rain, thunder, snow, fog), server icon codes "weather_<code>",
 * and alert icons "a<type code>_<level code>" such as a11b01_5. 0 when there is no such icon.
 */
public class AqiIconUtils {
    private static final String[] AQI = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    /**
     * Lower-cases the name before the lookup, so "a11B01_5" finds a11b01_5; getIdentifier gives 0
     * when no such mipmap exists, and 0 also comes back before the application context is set.
     */
    private static int mipmap(String name) {
        Context context = WeatherApplication.getAppContext();
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name.toLowerCase(), "mipmap", context.getPackageName());
    }

    public static int getAqiIcon(String aqiText) {
        // The position in AQI gives the number: "良" is index 1, so its icon is aqi_2.
        for (int i = 0; i < AQI.length; i++) {
            if (AQI[i].equals(aqiText)) {
                return mipmap("aqi_" + (i + 1));
            }
        }
        return 0;
    }

    private static String kind(String weather) {
        // The order of the checks decides mixed texts: "雷阵雨" holds both 雷 and 雨 and becomes
        // thunder, "雨夹雪" becomes snow, and anything unmatched is cloudy.
        if (weather == null) return "cloudy";
        if (weather.contains("雷")) return "thunder";
        if (weather.contains("雪")) return "snow";
        if (weather.contains("雨")) return "rain";
        if (weather.contains("雾") || weather.contains("霾")) return "fog";
        if (weather.contains("阴")) return "overcast";
        if (weather.contains("晴")) return "sunny";
        return "cloudy";
    }

    public static int getDayIcon(String weather) {
        return mipmap("weather_" + kind(weather) + "_day");
    }

    public static int getNightIcon(String weather) {
        return mipmap("weather_" + kind(weather) + "_night");
    }

    /** The icon of a server icon code, else of the weather text it holds (day form); 0 for none. */
    public static int getIconResId(String weatherImg) {
        if (weatherImg == null || weatherImg.isEmpty()) {
            return 0;
        }
        int id = mipmap("weather_" + weatherImg);
        // A code with its own icon, say weather_00, wins; otherwise the same string is read as
        // weather text.
        return id != 0 ? id : getDayIcon(weatherImg);
    }

    /** The icon of a "type-level" alert entry such as "台风-白色预警". */
    public static int getCheckedWarningIcon(String alert) {
        String[] parts = alert.trim().split("-");
        if (parts.length < 2) {
            return 0;
        }
        // "台风-白色预警" gives type code 11B01 and level code 5, so the name a11B01_5.
        return mipmap("a" + DeviceUtils.getWeatherTypeCode(parts[0]) + "_" + DeviceUtils.getWeatherLevelCode(parts[1]));
    }

    public static int getSavedWarningIcon(String alert) {
        return getCheckedWarningIcon(alert);
    }
}
