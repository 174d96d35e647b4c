package com.weather.spt.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What the device says about itself: maker (the push channel), id and brand.
 */
public class DeviceInfo {

    public static String getChannel(Context context) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }
}
