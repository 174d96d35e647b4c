/*
 * One lazily created instance, made under a synchronized getInstance, carries the province index
 * between screens; it starts at -1 and keeps the last value set.
 */
package com.weather.spt.region;

import android.content.Context;

/**
 * Keeps the province picked in a region menu while the screen picks its city; -1 means none.
 */
public class RegionPicker {

    private static RegionPicker instance;
    private int selectedProvince = -1;

    private RegionPicker() {
    }

    public static synchronized RegionPicker getInstance(Context context) {
        if (instance == null) {
            instance = new RegionPicker();
        }
        return instance;
    }

    public int getSelectedProvince() {
        return selectedProvince;
    }

    public void setSelectedProvince(int selectedProvince) {
        this.selectedProvince = selectedProvince;
    }
}
