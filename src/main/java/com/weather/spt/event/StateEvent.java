/*
 * Immutable message carrying the panel state as a text name.
 */
package com.weather.spt.event;

/**
 * The main panel state, e.g. "COLLAPSED".
 */
public class StateEvent {
    private final String state;

    public StateEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
