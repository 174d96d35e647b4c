/*
 * Immutable message holding a menu position, which is looked up in ITEM_IDS. Positions 0 to 4 map
 * to themselves.
 */
package com.weather.spt.event;

/**
 * The circle-menu item picked (the layer the pages show).
 */
public class CircleMenuEvent {
    /** The action id of each circle-menu position: 5 is weather tracking (id 6), 6 the typhoon map (id 5). */
    public static final int[] ITEM_IDS = {0, 1, 2, 3, 4, 6, 5};

    private final int index;

    public CircleMenuEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
