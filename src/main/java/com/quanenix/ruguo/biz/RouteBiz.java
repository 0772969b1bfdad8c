/*
 * Issues the city, route and advertising requests. One endpoint is shared by two methods, with
 * only the body keys differing. getCityList and advertisings post an empty HttpParams, while the
 * others post a JSONObject.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.ruguo.bean.BannerItem;
import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.base.HttpBiz;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteBiz extends HttpBiz {
    public static final String CITYLIST_URL = "https://www.tripguide.example/mobile/viewspot/citylist.html";
    public static final String VIEWSPOTLIST_URL = "https://www.tripguide.example/mobile/viewspot/viewspotlist.html";
    public static final String SCENELIST_URL = "https://www.tripguide.example/mobile/viewspot/scenelist.html";

    public void getCityList() {
        HttpParams parts = new HttpParams();
        doPost(CITYLIST_URL, parts, CityList.class);
    }

    /**
     * getRouteList and search both hit VIEWSPOTLIST_URL with the same paging pair and both expect
     * a Route array. They differ only in sending cityid versus key.
     */
    public void getRouteList(String cityId, int pageNo, int pageSize) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("cityid", cityId);
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost(VIEWSPOTLIST_URL, parts, Route[].class);
    }

    public void search(String key, int pageNo, int pageSize) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("key", key);
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost(VIEWSPOTLIST_URL, parts, Route[].class);
    }

    /**
     * Uses SCENELIST_URL with a single viewspotid and expects one Route, not an array.
     */
    public void getRoute(String viewspotid) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("viewspotid", viewspotid);
        } catch (JSONException e) {
        }
        doPost(SCENELIST_URL, parts, Route.class);
    }

    /**
     * Takes no parameters, yet still sends an empty HttpParams through doPost and expects a
     * BannerItem array.
     */
    public void advertisings() {
        HttpParams parts = new HttpParams();
        doPost("https://www.tripguide.example/mobile/viewspot/advertisings.html", parts, BannerItem[].class);
    }
}
