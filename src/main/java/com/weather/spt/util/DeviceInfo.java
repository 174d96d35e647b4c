/*
 * Reads device facts from android.os.Build and the secure settings: manufacturer, ANDROID_ID,
 * brand and model; the context is used only for the id.
 */
package com.weather.spt.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What the device says about itself: maker (the push channel), id and brand.
 */
public class DeviceInfo {

    public static String getChannel(Context context) {
        // Lower-cased so callers can compare with lower-case maker names; "" when Build gives
        // none.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceBrand(Context context) {
        // Returned as Build reports it, without the lower-casing and null check of getBrand.
        return Build.BRAND;
    }

    /** The brand in lower case ("huawei", "xiaomi", "oppo", ...). */
    public static String getBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    /** Model and Android version, e.g. "Pixel 5 / Android 14". */
    public static String getPhoneInfo(Context context) {
        return Build.MODEL + " / Android " + Build.VERSION.RELEASE;
    }
}
