/*
 * An immutable POI pick: the constructor sets every field and no setters exist.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * One POI suggestion picked in TXPoiKeywordSearchActivity; coordinates as text.
 */
public class TXPoiAddressBean implements Serializable {

    /**
     * Both coordinates are kept as text, so parse them before any arithmetic.
     */
    private String longitude;
    private String latitude;
    private String title;
    /**
     * The area code as text.
     */
    private String adcode;
    private String province;
    private String city;
    private String district;
    private String address;

    /**
     * Longitude comes before latitude; swapping the two arguments still compiles but moves the
     * point.
     */
    public TXPoiAddressBean(String longitude, String latitude, String title, String adcode,
                            String province, String city, String district, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.adcode = adcode;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
