/*
 * One usage event, built with setters and sent as JSON. Only devOS has a default value.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * One usage log event ("pv", "stay", "boot", "login", ...) as the log server takes it.
 */
public class LogsBean implements Serializable {
    private String devID;
    private String mobile;
    private String userID;
    private String eventType;
    private String page;
    /**
     * Time as text; this class does no formatting.
     */
    private String time;
    /**
     * Left at 0.0 when no location is set, which cannot be told apart from a real coordinate of 0.
     */
    private double lat;
    private double lng;
    /**
     * Boxed, so it can stay null, unlike lat and lng.
     */
    private Integer areaNum;
    private String warnType;
    private String devType;
    /**
     * Preset, so every event reports the platform without a setter call.
     */
    private String devOS = "android";
    /**
     * The upper-case name is kept as written, since a field-name mapping uses it exactly as
     * "OSVersion".
     */
    private String OSVersion;
    private String appVersion;

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Integer getAreaNum() {
        return areaNum;
    }

    public void setAreaNum(Integer areaNum) {
        this.areaNum = areaNum;
    }

    public String getWarnType() {
        return warnType;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevOS() {
        return devOS;
    }

    public void setDevOS(String devOS) {
        this.devOS = devOS;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
