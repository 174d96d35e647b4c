/*
 * Wraps every cloud-city reply in one shape; which fields are filled depends on the call.
 */
package com.weather.spt.bean;

import java.util.List;

/**
 * The cloud city server's reply: status 0 is success; id of an added city; list of a query.
 */
public class CityManageBean {

    private int status;
    /**
     * Read after an add. It takes the int default 0 when the reply has no id.
     */
    private int id;
    private String desc;
    /**
     * Null when the reply carries no list, for example after an add.
     */
    private List<CityBean> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<CityBean> getList() {
        return list;
    }

    public void setList(List<CityBean> list) {
        this.list = list;
    }
}
