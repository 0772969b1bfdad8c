// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (the SDK is not served).
package com.sina.weibo.sdk.api;

/**
 * The content of a share to Weibo.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
}
