package com.weather.spt.bean;

import java.util.List;

/**
 * Holds a status, a description, a delay_school_codes string and a list of StopListBean entries.
 * Each entry gives a title, a level and a description, all kept as strings. There are no null
 * defaults, so each getter may return null.
 */
public class StopClassBean {

    /**
     * Kept as a single string; nothing here splits it into separate codes.
     */
    private String delay_school_codes;
    private String desc;
    private int status;
    /**
     * Null when unset, so callers need to check it before iterating.
     */
    private List<StopListBean> stop_list;

    public String getDelay_school_codes() {
        return delay_school_codes;
    }

    public void setDelay_school_codes(String delay_school_codes) {
        this.delay_school_codes = delay_school_codes;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<StopListBean> getStop_list() {
        return stop_list;
    }

    public void setStop_list(List<StopListBean> stop_list) {
        this.stop_list = stop_list;
    }

    /**
     * One entry; stop_level is a string, so any ordering by level has to be done by the caller.
     */
    public static class StopListBean {

        private String stop_des;
        private String stop_level;
        private String stop_title;

        public String getStop_des() {
            return stop_des;
        }

        public void setStop_des(String stop_des) {
            this.stop_des = stop_des;
        }

        public String getStop_level() {
            return stop_level;
        }

        public void setStop_level(String stop_level) {
            this.stop_level = stop_level;
        }

        public String getStop_title() {
            return stop_title;
        }

        public void setStop_title(String stop_title) {
            this.stop_title = stop_title;
        }
    }
}
