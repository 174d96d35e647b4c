/*
 * Top node of the region tree: a province with its cities, each of which holds its own areas.
 */
package com.weather.spt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A province of the app's region data, with its cities.
 */
public class Province implements Serializable {

    private int provinceId;
    private String provinceName;
    /**
     * Null until set; the cities are stored as given.
     */
    private List<City> cityList;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
