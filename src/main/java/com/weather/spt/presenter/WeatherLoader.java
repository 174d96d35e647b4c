/*
 * Both methods are synchronized and copy the list, so neither the caller's list nor the returned
 * one shares storage with cityList; passing null clears it.
 */
package com.weather.spt.presenter;

import com.weather.spt.db.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of places the pager shows, as MainActivity last handed it on.
 */
public class WeatherLoader {
    private final List<Area> cityList = new ArrayList<>();

    public synchronized void setCityList(List<Area> cities) {
        cityList.clear();
        if (cities != null) {
            cityList.addAll(cities);
        }
    }

    public synchronized List<Area> getCityList() {
        return new ArrayList<>(cityList);
    }
}
