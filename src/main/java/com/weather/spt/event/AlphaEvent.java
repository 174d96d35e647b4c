/*
 * Immutable message carrying one float, set once in the constructor.
 */
package com.weather.spt.event;

/**
 * How far the main panel is slid open (0..1).
 */
public class AlphaEvent {
    private final float alpha;

    public AlphaEvent(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }
}
