/*
 * Builds the request bodies for the comment calls (listing, posting, toggling support and
 * replying) and hands each to the inherited doPost along with the class the reply should be parsed
 * into. Every method fills a fresh org.json JSONObject, so the calls share no state here. List
 * calls expect a Comment array, remarkInfo expects a single Comment, and the write calls expect a
 * plain String.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.bean.Upload;
import com.quanenix.ruguo.biz.base.HttpBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentBiz extends HttpBiz {
    //评论列表
    public void remarkList(String viewspotid, int pageNo, int pageSize) {
        // Shares its endpoint with remarkRestaurantList, and the body key is the only difference
        // between the two: viewspotid here, restaurantid there.
        JSONObject parts = new JSONObject();
        try {
            parts.put("viewspotid", viewspotid);
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/remarklist.html", parts, Comment[].class);
    }

    //餐厅评论列表
    public void remarkRestaurantList(String restaurantid, int pageNo, int pageSize) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("restaurantid", restaurantid);
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/remarklist.html", parts, Comment[].class);
    }

    //点赞 or 取消赞
    public void supportOrCancel(String remarkid) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("remarkid", remarkid);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/supportOrCancel.html", parts, String.class);
    }

    public void remarkViewspot(String viewspotid, float mark, String content, List<Upload> images) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("viewspotid", viewspotid);
            // The float rating is truncated toward zero, so a mark of 4.5 is sent as 4 and 0.9 as
            // 0.
            parts.put("mark", (int) mark);
            parts.put("content", content);
            // The images key is always present. When CollectionUtil.isEmpty reports no images, the
            // loop is skipped and an empty array is sent; otherwise each Upload adds one object
            // holding only its httppath.
            JSONArray jsonArray = new JSONArray();
            if (!CollectionUtil.isEmpty(images)) {
                for (Upload upload : images) {
                    JSONObject image = new JSONObject();
                    image.put("path", upload.httppath);
                    jsonArray.put(image);
                }
            }
            parts.put("images", jsonArray);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/remarkviewspot.html", parts, String.class);
    }

    /**
     * Same body shape as remarkViewspot, with restaurantid as the key.
     * RestaurantBiz.remarkRestaurant posts to this same endpoint using HttpParams instead.
     */
    public void remarkRestaurant(String restaurantid, float mark, String content, List<Upload> images) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("restaurantid", restaurantid);
            parts.put("mark", (int) mark);
            parts.put("content", content);
            JSONArray jsonArray = new JSONArray();
            if (!CollectionUtil.isEmpty(images)) {
                for (Upload upload : images) {
                    JSONObject image = new JSONObject();
                    image.put("path", upload.httppath);
                    jsonArray.put(image);
                }
            }
            parts.put("images", jsonArray);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/remarkrestaurant.html", parts, String.class);
    }

    /**
     * Pages by remarkid but expects one Comment back, not an array.
     */
    public void remarkInfo(String remarkid, int pageNo, int pageSize) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("remarkid", remarkid);
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/remarkinfo.html", parts, Comment.class);
    }

    /**
     * Sends remarkid and evalutionid alongside the reply text. A null evalutionid drops that key,
     * since org.json's put removes a name whose value is null.
     */
    public void replyRemark(String remarkid, String content, String evalutionid) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("remarkid", remarkid);
            parts.put("content", content);
            parts.put("evalutionid", evalutionid);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/replyremark.html", parts, String.class);
    }

    /**
     * This call and myreplyremarks send only the paging pair, with no id of any kind, and expect a
     * Comment array.
     */
    public void myremarks(int pageNo, int pageSize) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/myremarks.html", parts, Comment[].class);
    }

    public void myreplyremarks(int pageNo, int pageSize) {
        JSONObject parts = new JSONObject();
        try {
            parts.put("pageNo", pageNo);
            parts.put("pageSize", pageSize);
        } catch (JSONException e) {
        }
        doPost("https://www.tripguide.example/mobile/remark/myreplyremarks.html", parts, Comment[].class);
    }
}
