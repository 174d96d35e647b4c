/*
 * Immutable message holding the picked tab's position, fixed in the constructor.
 */
package com.weather.spt.event;

/**
 * A page tab picked: 0 location, 1 home, 2 first school, 3 second school.
 */
public class SwitchEvent {
    private final int position;

    public SwitchEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
