/*
 * Immutable pair of a result code and a text. The code decides how the receiver reacts, and the
 * text goes with it.
 */
package com.weather.spt.event;

/**
 * A background outcome to show: push registration 1 ok, -1 offline, -4/-5/-6 failed; 2 back online.
 */
public class MessageEvent {
    private final int code;
    private final String message;

    public MessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
