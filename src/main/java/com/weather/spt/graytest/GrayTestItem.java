/*
 * Row model for the diagnostics list. Its type decides which fields are set.
 */
package com.weather.spt.graytest;

/**
 * One row of the diagnostics list: a section title (type 1) or a label with its value (type 2).
 */
public class GrayTestItem {
    private String title;
    private String label;
    private String content;
    private int type;

    /**
     * Section row: label and content stay null.
     */
    public GrayTestItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Value row: title stays null, and the type is passed in rather than fixed to 2.
     */
    public GrayTestItem(String label, String content, int type) {
        this.label = label;
        this.content = content;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }
}
