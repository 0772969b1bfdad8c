// Plain stand-in for AirMapView's com.airbnb.android.airmapview.listeners.OnMapInitializedListener (not served).
package com.airbnb.android.airmapview.listeners;

public interface OnMapInitializedListener {
    void onMapInitialized();
}
