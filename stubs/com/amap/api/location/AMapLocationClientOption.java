/*
 * Stand-in for the AMap location SDK (not served here): the client's options.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /**
     * Not kept in this stub, unlike AMap's option, which stores the mode.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean once) {
        return this;
    }
}
