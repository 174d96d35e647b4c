/*
 * Stand-in for Tencent's location SDK (not served here). It reports the fix of the setting
 * standin.LocationSetting (default: the code's default place) to each registered listener, on the
 * given looper (the main one by default): once at once, then every request interval until
 * removeUpdates. With no fix set, the listener gets a null location and error 404.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import standin.LocationSetting;

public class TencentLocationManager {
    public static final int ERROR_NO_FIX = 404;
    private static TencentLocationManager instance;
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return requestLocationUpdates(request, listener, Looper.getMainLooper());
    }

    public synchronized int requestLocationUpdates(final TencentLocationRequest request,
            final TencentLocationListener listener, Looper looper) {
        removeUpdates(listener);
        final Handler handler = new Handler(looper);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                synchronized (TencentLocationManager.this) {
                    if (updates.get(listener) != this) {
                        return;
                    }
                    handler.postDelayed(this, request.interval);
                }
                LocationSetting fix = LocationSetting.current();
                if (fix == null) {
                    listener.onLocationChanged(null, ERROR_NO_FIX, "no fix");
                } else {
                    listener.onLocationChanged(new Fix(fix), 0, "OK");
                }
            }
        };
        updates.put(listener, tick);
        handler.post(tick);
        // Always 0 here; Tencent's SDK returns a nonzero error code when registering fails.
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        updates.remove(listener);
    }

    private static class Fix implements TencentLocation {
        private final LocationSetting s;

        Fix(LocationSetting s) {
            this.s = s;
        }

        public double getLatitude() {
            return s.latitude;
        }

        public double getLongitude() {
            return s.longitude;
        }

        public String getCityCode() {
            return s.cityCode;
        }

        public String getProvince() {
            return s.province;
        }

        public String getCity() {
            return s.city;
        }

        public String getDistrict() {
            return s.district;
        }

        public String getStreet() {
            return s.street;
        }

        public String getStreetNo() {
            return s.street;
        }

        public String getAddress() {
            return s.province + s.city + s.district + s.street;
        }
    }
}
