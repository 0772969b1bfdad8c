// Plain stand-in for AirMapView's com.airbnb.android.airmapview.AirMapView (not served).
package com.airbnb.android.airmapview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.airbnb.android.airmapview.listeners.OnMapMarkerClickListener;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map view without tiles: each marker is a clickable TextView (its title, its icon on the left)
 * in a column, tagged with the marker id; a click reaches the OnMapMarkerClickListener. A marker
 * added again with the same id replaces the old one. The centre is kept; zoom and the my-location
 * layer have no tiles to act on.
 */
public class AirMapView extends FrameLayout {
    private final LinearLayout mMarkersLayout;
    private OnMapInitializedListener mOnMapInitializedListener;
    private OnMapMarkerClickListener mOnMarkerClickListener;
    private LatLng mCenter;

    public AirMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkersLayout = new LinearLayout(context);
        mMarkersLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mMarkersLayout);
    }

    /**
     * Ends in onMapInitialized, posted on the main thread.
     */
    public void initialize(FragmentManager fragmentManager, AirMapInterface mapInterface) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnMapInitializedListener != null)
                    mOnMapInitializedListener.onMapInitialized();
            }
        });
    }

    public void setOnMapInitializedListener(OnMapInitializedListener listener) {
        mOnMapInitializedListener = listener;
    }

    public void setOnMarkerClickListener(OnMapMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void addMarker(final AirMapMarker<?> marker) {
        View old = mMarkersLayout.findViewWithTag(marker.getId());
        if (old != null)
            mMarkersLayout.removeView(old);
        TextView markerView = new TextView(getContext());
        markerView.setTag(marker.getId());
        markerView.setText(marker.getTitle());
        markerView.setCompoundDrawablesWithIntrinsicBounds(marker.getIconId(), 0, 0, 0);
        markerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMarkerClickListener != null)
                    mOnMarkerClickListener.onMapMarkerClick(marker);
            }
        });
        mMarkersLayout.addView(markerView);
    }

    public void animateCenterZoom(LatLng latLng, int zoom) {
        mCenter = latLng;
    }

    public void animateCenter(LatLng latLng) {
        mCenter = latLng;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }
}
