/*
 * Two-field holder for one picture entry. isUpdate is kept as text, so callers compare it with "1"
 * rather than read a number or boolean.
 */
package com.weather.spt.bean;

/**
 * One picture of the splash and ad JSON: its URL and whether it is to be reloaded ("1").
 */
public class WeatherBackgroundBean {
    private String imageUrl;
    private String isUpdate;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }
}
