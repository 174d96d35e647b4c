/*
 * Read-only reply of two ints, each 0 when its key is missing.
 */
package com.weather.spt.bean;

/**
 * The push-id registration answer: version (1 means an update is required) and user_id (-1 for
 * none).
 */
public class TempUserInfo {
    private int version;
    private int user_id;

    public int getVersion() {
        return version;
    }

    public int getUser_id() {
        return user_id;
    }
}
