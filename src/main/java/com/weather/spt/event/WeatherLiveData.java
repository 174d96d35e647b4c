/*
 * Immutable bundle for one page's live weather view: the page uuid, its Area, the reply and a
 * Bundle of values already read from it. All four are references kept as passed, so the receiver
 * shares the sender's bean and Bundle.
 */
package com.weather.spt.event;

import android.os.Bundle;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;

/**
 * The live weather of one page: its area, the server reply and the values read from it.
 */
public class WeatherLiveData {
    private final String uuid;
    private final Area area;
    private final WeatherBean weatherBean;
    private final Bundle bundle;

    public WeatherLiveData(String uuid, Area area, WeatherBean weatherBean, Bundle bundle) {
        this.uuid = uuid;
        this.area = area;
        this.weatherBean = weatherBean;
        this.bundle = bundle;
    }

    public String getUuid() {
        return uuid;
    }

    public Area getArea() {
        return area;
    }

    public WeatherBean getWeatherBean() {
        return weatherBean;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
