/*
 * Wraps restaurant requests: a paged nearby list, one restaurant's detail, and posting a rating
 * with images. Each method fills a new HttpParams through addJsonParam and passes it to the
 * inherited doPost with an endpoint constant and the expected result class.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.bean.Upload;
import com.quanenix.ruguo.biz.base.HttpBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantBiz extends HttpBiz {
    public static final String RESTAURANTS_URL = "https://www.tripguide.example/mobile/restaurant/restaurants.html";
    public static final String RESTAURANT_DETAIL_URL = "https://www.tripguide.example/mobile/restaurant/restaurantDetail.html";
    public static final String REMARKRESTAURANT_URL = "https://www.tripguide.example/mobile/remark/remarkrestaurant.html";

    /**
     * Coordinates are sent as strings from String.valueOf, so 31.2 stays 31.2 but a small value
     * such as 0.0001 becomes 1.0E-4.
     */
    public void getRestaurantList(String cityId, String viewspotid, double nowlat, double nowlng, int pageNo, int pageSize) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("cityid", cityId);
        parts.addJsonParam("viewspotid", viewspotid);
        parts.addJsonParam("nowlat", String.valueOf(nowlat));
        parts.addJsonParam("nowlng", String.valueOf(nowlng));
        parts.addJsonParam("pageNo", pageNo);
        parts.addJsonParam("pageSize", pageSize);
        doPost(RESTAURANTS_URL, parts, Restaurant[].class);
    }

    public void getRestaurant(String restaurantid) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("restaurantid", restaurantid);
        doPost(RESTAURANT_DETAIL_URL, parts, Restaurant.class);
    }

    /**
     * Mirrors CommentBiz.remarkRestaurant with the same endpoint and fields. The mark is truncated
     * to int (4.8 sends 4), and images always goes out as an array, empty when there are none.
     */
    public void remarkRestaurant(String restaurantid, float mark, String content, List<Upload> images) {
        HttpParams parts = new HttpParams();
        // The try block is there for JSONObject.put on each image entry, which declares
        // JSONException.
        try {
            parts.addJsonParam("restaurantid", restaurantid);
            parts.addJsonParam("mark", (int) mark);
            parts.addJsonParam("content", content);
            JSONArray jsonArray = new JSONArray();
            if (!CollectionUtil.isEmpty(images)) {
                for (Upload upload : images) {
                    JSONObject image = new JSONObject();
                    image.put("path", upload.httppath);
                    jsonArray.put(image);
                }
            }
            parts.addJsonParam("images", jsonArray);
        } catch (JSONException e) {
        }

        doPost(REMARKRESTAURANT_URL, parts, String.class);
    }
}
