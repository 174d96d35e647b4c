/*
 * Immutable message carrying only a type code, set once in the constructor.
 */
package com.weather.spt.event;

/**
 * Asks MainActivity to reload: 1 alerts, 2 signed in, 3 signed out, 4 avatar, 5 locate, 7 weather loaded, 8/9 pager swipe on/off, 10 places.
 */
public class RefreshEvent {
    private final int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
