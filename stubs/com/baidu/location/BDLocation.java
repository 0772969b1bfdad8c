// Plain stand-in for Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served).
package com.baidu.location;

/**
 * One fix. A BDLocation that LocationClient reports without a fix keeps latitude and longitude
 * at 0.
 */
public class BDLocation {
    private double mLatitude;
    private double mLongitude;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
