/*
 * Wraps a Baidu LocationClient and passes each location fix to one outside LocationListener
 * through the inner MyLocationListener callback. Call setLocationListener before start, because
 * every fix goes straight to that listener. Call release to stop the client.
 */
package com.quanenix.ruguo.utils.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度地图定位工具类
 */
public class LocationManagerUtil {

    public LocationClient mLocationClient;
    private LocationListener mLocationListener;
    private MyLocationListener mMyLocationListener;

    public LocationManagerUtil(Context context) {
        // The application context is used so the client does not keep a reference to the context
        // passed in, such as an Activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
    }

    public void start() {
    	mLocationClient.start();
    }

    public void release() {
        mLocationClient.stop();
        mMyLocationListener = null;
    }

    // 设置定位监听器
    public void setLocationListener(LocationListener locationListener) {
        this.mLocationListener = locationListener;
    }

    // 定位监听器 实现这个接口，就能监听定位之后的回调
    public interface LocationListener {
        void onLocationChanged(BDLocation bdLocation);
    }

    // 定位回调监听
    public class MyLocationListener implements BDLocationListener {

        // 定位结果回调，转发给外部监听器
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The BDLocation is passed on unchanged. Whichever listener was set last receives it.
            mLocationListener.onLocationChanged(bdLocation);
        }
    }
}
