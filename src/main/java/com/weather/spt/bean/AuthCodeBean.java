package com.weather.spt.bean;

import java.io.Serializable;

/**
 * Holds a status code, a description and a nested Other result. The string getters return ""
 * instead of null so callers can use them directly. The class is Serializable so it can travel in
 * a Bundle or Intent.
 */
public class AuthCodeBean implements Serializable{

    private String desc;
    private Other other;
    /**
     * Defaults to 0 when not set.
     */
    private int status;

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Other getOther() {
        return other;
    }

    public void setOther(Other other) {
        this.other = other;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Holds the nested result: two strings whose getters also turn null into "", and a flag that
     * defaults to false. Serializable as well, since it is a field of AuthCodeBean.
     */
    public static class Other implements Serializable{

        private String MSG;
        private String RESULT;
        private boolean BOOL_RESULT;

        public String getMSG() {
            return MSG == null ? "" : MSG;
        }

        public void setMSG(String MSG) {
            this.MSG = MSG;
        }

        public String getRESULT() {
            return RESULT == null ? "" : RESULT;
        }

        public void setRESULT(String RESULT) {
            this.RESULT = RESULT;
        }

        public boolean isBOOL_RESULT() {
            return BOOL_RESULT;
        }

        public void setBOOL_RESULT(boolean BOOL_RESULT) {
            this.BOOL_RESULT = BOOL_RESULT;
        }
    }
}
