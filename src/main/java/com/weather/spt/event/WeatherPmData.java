/*
 * Immutable pair of a page uuid and a Bundle of air quality values. The Bundle is the sender's own
 * object, not a copy.
 */
package com.weather.spt.event;

import android.os.Bundle;

/**
 * The air quality values of one page.
 */
public class WeatherPmData {
    private final String uuid;
    private final Bundle bundle;

    public WeatherPmData(String uuid, Bundle bundle) {
        this.uuid = uuid;
        this.bundle = bundle;
    }

    public String getUuid() {
        return uuid;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
