// Plain stand-in for the QQ SDK's com.tencent.connect.share.QQShare (the SDK is not served).
package com.tencent.connect.share;

/**
 * Keys of the share parameters given to Tencent.shareToQQ (they become the request's extras).
 */
public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "target_url";
    public static final String SHARE_TO_QQ_IMAGE_URL = "image_url";
}
