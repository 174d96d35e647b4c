/*
 * Read-only update reply filled by field name.
 */
package com.weather.spt.bean;

/**
 * The update check answer: the newest versionCode, whether it must be installed (1) and its
 * description (HTML).
 */
public class UpdateInfo {
    private int version;
    /**
     * An int flag, not a boolean, so compare it with 1.
     */
    private int must_update;
    private String version_desc;

    public int getVersion() {
        return version;
    }

    public int getMust_update() {
        return must_update;
    }

    public String getVersion_desc() {
        return version_desc;
    }
}
