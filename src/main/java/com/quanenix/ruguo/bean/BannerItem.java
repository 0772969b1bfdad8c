/*
 * Plain data holder for one banner entry, whose int type field is compared against the three TYPE_
 * constants.
 */
package com.quanenix.ruguo.bean;

public class BannerItem {

    public static final int TYPE_ROUTE_DETAIL = 0;
    public static final int TYPE_URL = 1;
    public static final int TYPE_NONE = 2;

    public String viewspotid;
    public String image;
    public String title;
    public String url;
    public int type;
}
