/*
 * Stand-in for Tencent's location SDK (not served here): a location fix.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getCityCode();

    String getProvince();

    String getCity();

    String getDistrict();

    String getStreet();

    String getStreetNo();

    String getAddress();
}
