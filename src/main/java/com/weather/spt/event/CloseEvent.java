/*
 * Immutable message whose action code tells the receiver what to do after a screen closes.
 */
package com.weather.spt.event;

/**
 * A screen closed: 1 expands the main panel, 2 goes back to the live layer.
 */
public class CloseEvent {
    private final int action;

    public CloseEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
