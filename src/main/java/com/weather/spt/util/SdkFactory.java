/*
 * Always returns a new ForegroundTracker for the channel, whatever its value.
 */
package com.weather.spt.util;

/**
 * Picks the push SDK by the device maker (the channel).
 */
public class SdkFactory {

    public static SdkManager create(String channel) {
        return new ForegroundTracker(channel);
    }
}
