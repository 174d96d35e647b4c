/*
 * A district of the region picker data, holding a numeric id and a display name but no area code.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * An area (district) of the region data; not the stored page area, which is db.Area.
 */
public class Area implements Serializable {

    /**
     * 0 when unset, as for any int field.
     */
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
}
