// Plain stand-in for Baidu location SDK's com.baidu.location.BDLocationListener (the SDK is not served).
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
