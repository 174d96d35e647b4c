package com.weather.spt.bean;

import java.util.List;

/**
 * Holds a list of ad entries, each pairing an image URL with a click URL, plus an update time kept
 * as a raw string. There is no validation, so any field may be null.
 */
public class AdsBackgroundBean {
    private List<AdsBean> ads;
    /**
     * Stored as a string; it is not parsed here.
     */
    private String update_time;

    public List<AdsBean> getAds() {
        return ads;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setAds(List<AdsBean> ads) {
        this.ads = ads;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * A single ad: the image to show and the URL tied to a click.
     */
    public static class AdsBean {

        private String click_url;
        private String img_url;

        public String getClick_url() {
            return click_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
