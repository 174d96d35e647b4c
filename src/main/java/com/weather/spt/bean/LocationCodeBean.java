/*
 * An immutable place fix; with no setters, its values never change after construction.
 */
package com.weather.spt.bean;

/**
 * The last located place: city, area name and coordinates.
 */
public class LocationCodeBean {

    private String city;
    private String name;
    private double latitude;
    private double longitude;

    /**
     * Latitude comes before longitude here, the reverse of the "lng,lat" strings in HomeBean and
     * ChildrenBean.
     */
    public LocationCodeBean(String city, String name, double latitude, double longitude) {
        this.city = city;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
