/*
 * Plain bean for an alert-code lookup. Its first three field names match the keys of the
 * alert/mean reply, so ResponseConverter can map that reply onto it. Every getter returns the
 * parsed value, or null when the key was absent.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * What an alert code means and what to do about it.
 */
public class AlertMean implements Serializable {
    private String alertCode;
    private String alertMean;
    private String alertHelp;
    /**
     * The fields from here on have no key in the documented alert/mean reply, so they stay null
     * unless the server sends them.
     */
    private String alertType;
    private String category;
    private String areaCode;
    private String alertIcon;

    public String getAlertCode() {
        return alertCode;
    }

    public void setAlertCode(String alertCode) {
        this.alertCode = alertCode;
    }

    public String getAlertMean() {
        return alertMean;
    }

    public void setAlertMean(String alertMean) {
        this.alertMean = alertMean;
    }

    public String getAlertHelp() {
        return alertHelp;
    }

    public void setAlertHelp(String alertHelp) {
        this.alertHelp = alertHelp;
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

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAlertIcon() {
        return alertIcon;
    }

    public void setAlertIcon(String alertIcon) {
        this.alertIcon = alertIcon;
    }
}
