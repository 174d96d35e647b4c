/*
 * A city node of the province → city → area tree used by the region pickers.
 */
package com.weather.spt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A city of the region data with its areas; the region pickers also hand back the picked area in
 * it (area).
 */
public class City implements Serializable {

    private int cityId;
    private String cityName;
    /**
     * The single picked district, held apart from areaList; it stays null until something sets it.
     */
    private Area area;
    /**
     * Every district of the city; null if it was never set.
     */
    private List<Area> areaList;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
    }
}
