/*
 * Integer codes for how a coupon is presented: image, QR code or bar code.
 */
package com.quanenix.ruguo.bean;

public interface CouponType {

    int IMAGE = 0;
    int QR_CODE = 1;
    int BAR_CODE = 2;

}
