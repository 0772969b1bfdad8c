// Plain stand-in for AirMapView's com.airbnb.android.airmapview.AirMapMarker (not served).
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker: id, title and icon (AirMapView draws no tiles, so the position is not kept).
 */
public class AirMapMarker<T> {
    private final long mId;
    private final String mTitle;
    private final int mIconId;

    private AirMapMarker(Builder<T> builder) {
        mId = builder.mId;
        mTitle = builder.mTitle;
        mIconId = builder.mIconId;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconId() {
        return mIconId;
    }

    public static class Builder<T> {
        private long mId;
        private String mTitle;
        private int mIconId;

        public Builder<T> id(long id) {
            mId = id;
            return this;
        }

        /**
         * The position is ignored in this stub, unlike AirMapView's marker, which keeps it and
         * returns it from getLatLng.
         */
        public Builder<T> position(LatLng latLng) {
            return this;
        }

        public Builder<T> title(String title) {
            mTitle = title;
            return this;
        }

        public Builder<T> iconId(int iconId) {
            mIconId = iconId;
            return this;
        }

        public AirMapMarker<T> build() {
            return new AirMapMarker<>(this);
        }
    }
}
