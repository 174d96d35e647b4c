/*
 * Immutable message carrying one signal code string, set once in the constructor.
 */
package com.weather.spt.event;

/**
 * The stop-class signal code of the page shown (e.g. 11B44_1).
 */
public class TkCodeEvent {
    private final String code;

    public TkCodeEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
