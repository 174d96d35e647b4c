/*
 * Stand-in for the AMap location SDK (not served here). startLocation reports one fix from the
 * setting standin.LocationSetting (default: the code's default place) on the main thread; with
 * no fix set it reports error code 12 and the listener gets that.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.LocationSetting;

public class AMapLocationClient {
    public static final int ERROR_NO_FIX = 12;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, while the AMap client applies its mode and once-only
     * setting.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || listener == null) {
                    return;
                }
                AMapLocation location = new AMapLocation("lbs");
                LocationSetting fix = LocationSetting.current();
                if (fix == null) {
                    location.setErrorCode(ERROR_NO_FIX);
                    location.setErrorInfo("no fix");
                } else {
                    location.setLatitude(fix.latitude);
                    location.setLongitude(fix.longitude);
                }
                listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
