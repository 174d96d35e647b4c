package com.weather.spt.bean;

import java.io.Serializable;

/**
 * A Serializable holder for one product entry: a title, an image URL and an address string, with
 * no logic. Unlike AuthCodeBean, its getters return null for unset fields.
 */
public class MoreProductBean implements Serializable {

    private String httpsAddres;
    private String pdImageUrl;
    private String title;

    public String getHttpsAddres() {
        return httpsAddres;
    }

    public void setHttpsAddres(String httpsAddres) {
        this.httpsAddres = httpsAddres;
    }

    public String getPdImageUrl() {
        return pdImageUrl;
    }

    public void setPdImageUrl(String pdImageUrl) {
        this.pdImageUrl = pdImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
