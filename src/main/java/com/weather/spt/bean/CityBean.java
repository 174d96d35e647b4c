/*
 * One saved city of a user, mapped from snake_case JSON keys.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * One city of a user's cloud city list.
 */
public class CityBean implements Serializable {

    private int id;
    /**
     * The city's area code as text.
     */
    private String area_code;
    /**
     * The owner's id as text, while LoginUserBean holds user_id as an int.
     */
    private String user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
