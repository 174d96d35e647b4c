/*
 * Carries an area code and name, an app type, a client id and a list of WeatherBean entries, each
 * pairing a weather type with a level. Its fields match those of WarningInformationQuery.ListBean,
 * apart from the level type.
 */
package com.weather.spt.bean;

import java.util.List;

/**
 * 预/警===添加
 */

public class WarningInformationAdd {

    /**
     * Defaults to 0 when not set.
     */
    private int app_type;
    private String area_code;
    private String area_name;
    private String client_id;
    /**
     * Null when unset; callers must set it before reading.
     */
    private List<WeatherBean> weather;

    public int getApp_type() {
        return app_type;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public void setWeather(List<WeatherBean> weather) {
        this.weather = weather;
    }

    /**
     * weather_level is a String here, but an int in WarningInformationQuery's WeatherBean, so
     * values moved between the two need converting.
     */
    public static class WeatherBean {

        private String weather_level;
        private String weather_type;

        public String getWeather_level() {
            return weather_level;
        }

        public void setWeather_level(String weather_level) {
            this.weather_level = weather_level;
        }

        public String getWeather_type() {
            return weather_type;
        }

        public void setWeather_type(String weather_type) {
            this.weather_type = weather_type;
        }
    }
}
