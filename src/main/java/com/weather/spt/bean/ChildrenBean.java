/*
 * Mirrors one child record from the server. The snake_case field names map straight to the JSON
 * keys, so renaming a field breaks that mapping. Every value except id is a String.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * A child and the child's school; child_sex "0" is male, "1" female; school_lnglat is "lng,lat".
 */
public class ChildrenBean implements Serializable {

    /**
     * 0 when the JSON carries no id.
     */
    private int id;
    private String child_name;
    private String child_school;
    private String child_address;
    /**
     * A code held as text, not a number or enum, so compare it as a string.
     */
    private String child_sex;
    private String child_logo;
    /**
     * Both coordinates in one string, to be split at the comma: "113.2,23.1" gives lng 113.2 and
     * lat 23.1.
     */
    private String school_lnglat;
    /**
     * The school's area code, kept apart from the free-text address.
     */
    private String school_areacode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_school() {
        return child_school;
    }

    public void setChild_school(String child_school) {
        this.child_school = child_school;
    }

    public String getChild_address() {
        return child_address;
    }

    public void setChild_address(String child_address) {
        this.child_address = child_address;
    }

    public String getChild_sex() {
        return child_sex;
    }

    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }

    public String getChild_logo() {
        return child_logo;
    }

    public void setChild_logo(String child_logo) {
        this.child_logo = child_logo;
    }

    public String getSchool_lnglat() {
        return school_lnglat;
    }

    public void setSchool_lnglat(String school_lnglat) {
        this.school_lnglat = school_lnglat;
    }

    public String getSchool_areacode() {
        return school_areacode;
    }

    public void setSchool_areacode(String school_areacode) {
        this.school_areacode = school_areacode;
    }
}
