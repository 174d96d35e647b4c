package com.weather.spt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city of the app's region data with its areas; area is the one picked, if any.
 * Cities are equal by id.
 */
public class City implements Serializable {
    private int cityId;
    private String cityName;
    private Area area;
    private List<Area> areaList = new ArrayList<>();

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

    @Override
    public boolean equals(Object o) {
        return o instanceof City && ((City) o).cityId == cityId;
    }

    @Override
    public int hashCode() {
        return cityId;
    }
}
