/*
 * Generic yes/no reply of the servers.
 */
package com.weather.spt.bean;

/**
 * The servers' plain answer: status 0 means done; desc says why not.
 */
public class ResponseResult {
    /**
     * Also 0 when the reply lacks the key, because int defaults to 0.
     */
    private int status;
    private String desc;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
