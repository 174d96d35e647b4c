package com.weather.spt.bean;

import java.io.Serializable;

/**
 * An area (district or county) of the app's region data; not the stored page area db.Area.
 * Areas are equal by id.
 */
public class Area implements Serializable {
    private int areaId;
    private String areaName;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Area && ((Area) o).areaId == areaId;
    }

    @Override
    public int hashCode() {
        return areaId;
    }
}
