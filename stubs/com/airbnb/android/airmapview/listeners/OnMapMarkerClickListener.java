// Plain stand-in for AirMapView's com.airbnb.android.airmapview.listeners.OnMapMarkerClickListener (not served).
package com.airbnb.android.airmapview.listeners;

import com.airbnb.android.airmapview.AirMapMarker;

public interface OnMapMarkerClickListener {
    void onMapMarkerClick(AirMapMarker<?> airMarker);
}
