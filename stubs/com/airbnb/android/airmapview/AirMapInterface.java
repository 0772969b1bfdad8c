// Plain stand-in for AirMapView's com.airbnb.android.airmapview.AirMapInterface (not served).
package com.airbnb.android.airmapview;

/**
 * The map implementation an AirMapView is initialized with; the stand-in draws no tiles, so it
 * has no members.
 */
public interface AirMapInterface {
}
