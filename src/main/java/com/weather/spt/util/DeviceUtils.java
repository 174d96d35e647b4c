package com.weather.spt.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device facts for the app.
 */
public class DeviceUtils {

    /** The IMEI where the app may read it, else the device id. */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (imei != null && !imei.isEmpty()) {
                return imei;
            }
        } catch (RuntimeException e) {
            Logger.warn("DeviceUtils", "no IMEI: " + e);
        }
        return DeviceInfo.getDeviceId(context);
    }
}
