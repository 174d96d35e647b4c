/*
 * Read-only tide table, filled by Gson. Tides 1 to 4 are separate field triples rather than a
 * list, so a reader checks each time for emptiness in turn.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * The tide table of one day: up to four tides, each with its time, kind (high or low) and height
 * in cm. Gson fills the fields by their JSON names; an unused tide has an empty time.
 */
public class TidalBean implements Serializable {

    /**
     * Each slot has a time, a type and a height.
     */
    private String tide1_time;
    private String tide1_type;
    /**
     * The height as text, not a number.
     */
    private String tide1_height;
    private String tide2_time;
    private String tide2_type;
    private String tide2_height;
    private String tide3_time;
    private String tide3_type;
    private String tide3_height;
    private String tide4_time;
    private String tide4_type;
    private String tide4_height;

    /**
     * May be empty when this tide slot is unused.
     */
    public String getTide1_time() {
        return tide1_time;
    }

    public String getTide1_type() {
        return tide1_type;
    }

    public String getTide1_height() {
        return tide1_height;
    }

    public String getTide2_time() {
        return tide2_time;
    }

    public String getTide2_type() {
        return tide2_type;
    }

    public String getTide2_height() {
        return tide2_height;
    }

    public String getTide3_time() {
        return tide3_time;
    }

    public String getTide3_type() {
        return tide3_type;
    }

    public String getTide3_height() {
        return tide3_height;
    }

    public String getTide4_time() {
        return tide4_time;
    }

    public String getTide4_type() {
        return tide4_type;
    }

    public String getTide4_height() {
        return tide4_height;
    }
}
