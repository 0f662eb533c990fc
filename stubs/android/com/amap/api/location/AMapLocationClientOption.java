/*
 * Stand-in for AMap's location options (see AMapLocationClient); the stand-in has one fix, so the
 * mode changes nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }
}
