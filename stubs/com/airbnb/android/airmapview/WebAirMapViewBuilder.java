// Plain stand-in for AirMapView's com.airbnb.android.airmapview.WebAirMapViewBuilder (not served).
package com.airbnb.android.airmapview;

/**
 * Builds the web map implementation; the map type only chooses tiles, which the stand-in has none of.
 */
public class WebAirMapViewBuilder {

    public WebAirMapViewBuilder withOptions(GoogleChinaMapType mapType) {
        return this;
    }

    public AirMapInterface build() {
        return new AirMapInterface() {
        };
    }
}
