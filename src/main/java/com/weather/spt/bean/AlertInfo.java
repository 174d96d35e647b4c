/*
 * Carries one alert from WarningApi's alert list, filled by the Gson converter. Each field name
 * matches its JSON key, so renaming a field leaves it null after parsing. Every field is a String
 * and nothing is derived. Each getter returns what was parsed, or null when the key was missing.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * One active weather alert: where (area), what (alertType = level, category = kind, e.g. "11B01"),
 * the text and the icon URL. isTK is "true" for a class-suspension (typhoon) alert.
 */
public class AlertInfo implements Serializable {
    /**
     * A string, not a boolean, so test it by its content; a missing key leaves it null.
     */
    private String isTK;
    private String areaName;
    private String areaCode;
    /**
     * The level and the kind arrive as two separate strings; nothing here combines them.
     */
    private String alertType;
    private String category;
    private String title;
    /**
     * The publish time as the server sends it; this class never parses it.
     */
    private String publishDate;
    private String publisher;
    private String content;
    /**
     * Read as given; no base address is prepended here.
     */
    private String icon;

    public String getIsTK() {
        return isTK;
    }

    public void setIsTK(String isTK) {
        this.isTK = isTK;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
