// Plain stand-in for Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served).
package com.baidu.location;

/**
 * One fix. As in the SDK, a failed fix keeps latitude and longitude at Double.MIN_VALUE
 * (4.9E-324).
 */
public class BDLocation {
    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;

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
