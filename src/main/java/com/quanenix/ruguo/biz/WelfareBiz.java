/*
 * Shop requests that pair with the Welfare bean. The list and my-shops calls expect a Welfare
 * array, the detail call a single Welfare, and the two add calls a plain String. Each method
 * builds a new HttpParams and posts it to one of the URL constants.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.ruguo.bean.Welfare;
import com.quanenix.ruguo.biz.base.HttpBiz;

public class WelfareBiz extends HttpBiz {
    public static final String SHOP_LIST_URL = "https://www.tripguide.example/mobile/shop/shops.html";
    public static final String SHOP_DETAIL_URL = "https://www.tripguide.example/mobile/shop/shopdetail.html";
    public static final String MY_SHOP_URL = "https://www.tripguide.example/mobile/shop/myshops.html";
    public static final String USER_SHOP_URL = "https://www.tripguide.example/mobile/shop/addusershop.html";
    public static final String USER_COUPON_URL = "https://www.tripguide.example/mobile/shop/addusercoupon.html";

    /**
     * cityId, pageNo and pageSize go into the body as JSON params. Paging is left to the server,
     * and nothing is counted here.
     */
    public void getShopList(String cityId, int pageNo, int pageSize) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("cityid", cityId);
        parts.addJsonParam("pageNo", pageNo);
        parts.addJsonParam("pageSize", pageSize);
        doPost(SHOP_LIST_URL, parts, Welfare[].class);
    }

    public void getShopDetail(String shopid) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("shopid", shopid);
        doPost(SHOP_DETAIL_URL, parts, Welfare.class);
    }

    /**
     * Same paging pair as getShopList, but with no city.
     */
    public void myShop(int pageNo, int pageSize) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("pageNo", pageNo);
        parts.addJsonParam("pageSize", pageSize);
        doPost(MY_SHOP_URL, parts, Welfare[].class);
    }

    /**
     * addShop and userCoupon each send a single id and read back only a String.
     */
    public void addShop(String shopid) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("shopid", shopid);
        doPost(USER_SHOP_URL, parts, String.class);
    }

    public void userCoupon(String couponid) {
        HttpParams parts = new HttpParams();
        parts.addJsonParam("couponid", couponid);
        doPost(USER_COUPON_URL, parts, String.class);
    }
}
