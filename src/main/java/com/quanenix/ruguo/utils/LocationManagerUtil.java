/*
 * Wraps a Baidu LocationClient built on the application context and relays each location result
 * from its inner listener to a caller-supplied LocationListener. Callers set the listener, then
 * call start, and call release to stop the client.
 */
package com.quanenix.ruguo.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class LocationManagerUtil {
    public LocationClient mLocationClient = null;
    private MyLocationListener mMyLocationListener;
    private LocationListener mLocationListener;

    public LocationManagerUtil(Context context) {
        // The application context keeps the long-lived client from holding onto an Activity.
        mLocationClient = new LocationClient(context.getApplicationContext()); // 注册定位listener，接收定位请求的异步结果
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
    }

    public void start() {
        mLocationClient.start(); // 开始定位
    }

    public void release() {
        mLocationClient.stop();
        mMyLocationListener = null;
    }

    public void setLocationListener(LocationListener l){
        mLocationListener = l;
    }

    /**
     * 百度定位Listener
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // setLocationListener must run before start, as this forwards each result without
            // checking for null.
            mLocationListener.onLocationChanged(location);
        }
    }
    public interface LocationListener{
        void onLocationChanged(BDLocation location);
    }
}
