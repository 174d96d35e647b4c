/*
 * The user's home record, mapped from snake_case JSON keys; renaming a field breaks the mapping.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * The user's home as the server stores it; home_lnglat is "lng,lat".
 */
public class HomeBean implements Serializable {

    /**
     * 0 when the JSON has no id.
     */
    private int id;
    private String home_name;
    /**
     * The area code as text.
     */
    private String home_areacode;
    /**
     * Split at the comma: "113.2,23.1" gives lng 113.2 and lat 23.1.
     */
    private String home_lnglat;
    private String home_address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHome_name() {
        return home_name;
    }

    public void setHome_name(String home_name) {
        this.home_name = home_name;
    }

    public String getHome_areacode() {
        return home_areacode;
    }

    public void setHome_areacode(String home_areacode) {
        this.home_areacode = home_areacode;
    }

    public String getHome_lnglat() {
        return home_lnglat;
    }

    public void setHome_lnglat(String home_lnglat) {
        this.home_lnglat = home_lnglat;
    }

    public String getHome_address() {
        return home_address;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }
}
