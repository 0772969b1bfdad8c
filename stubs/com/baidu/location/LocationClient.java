// Plain stand-in for Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * start() reports, once, the fix that Android's LocationManager knows (last known location of the
 * GPS provider, else of the network provider) to the registered listener on the main thread.
 * With no fix known it reports a BDLocation without one. stop() cancels a fix not yet delivered.
 */
public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BDLocationListener mListener;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            mListener.onReceiveLocation(getLocation());
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stop() {
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation getLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        BDLocation bdLocation = new BDLocation();
        if (location != null) {
            bdLocation.setLatitude(location.getLatitude());
            bdLocation.setLongitude(location.getLongitude());
        }
        return bdLocation;
    }
}
