/*
 * Computes the great-circle distance in meters between a Baidu location and a latitude/longitude
 * pair with the haversine formula.
 */
package com.quanenix.ruguo.utils;

import com.baidu.location.BDLocation;

public class DistanceUtil {
    /*根据用户位置与商家的经纬度，来计算两地的距离（单位为米）
    * @param location 用户位置
    * @param lat2 商家纬度
    * @param long2 商家经度*/
    public static double distance(BDLocation location, double lat2, double long2) {
        double d = 0;
        double R = 6378137; // 地球半径
        // Returns 0 when location is null or lat2 is exactly 0; example: points one degree of
        // latitude apart at equal longitude give a = 0.017453 and d ≈ 111,319 m.
        if(location != null && lat2 != 0d){
            double lat1 = location.getLatitude();
            double long1 = location.getLongitude();
            lat1 = lat1 * Math.PI / 180.0;
            lat2 = lat2 * Math.PI / 180.0;
            double a = lat1 - lat2;
            double b = (long1 - long2) * Math.PI / 180.0;
            double sa2 = Math.sin(a / 2.0);
            double sb2 = Math.sin(b / 2.0);
            d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
        }
        return d;
    }
}
