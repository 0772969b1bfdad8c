// Plain stand-in for AirMapView's com.airbnb.android.airmapview.GoogleChinaMapType (not served).
package com.airbnb.android.airmapview;

/**
 * The web map served from Google's China domain.
 */
public class GoogleChinaMapType {
}
