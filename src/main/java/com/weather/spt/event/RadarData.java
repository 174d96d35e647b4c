/*
 * Immutable set of values for one page's radar layer: its uuid, code, city and position. The
 * constructor takes longitude before latitude, and callers must keep that order because both are
 * plain doubles.
 */
package com.weather.spt.event;

/**
 * What the radar layer of one page shows.
 */
public class RadarData {
    private final String uuid;
    private final String code;
    private final String city;
    private final double longitude;
    private final double latitude;

    public RadarData(String uuid, String code, String city, double longitude, double latitude) {
        this.uuid = uuid;
        this.code = code;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
