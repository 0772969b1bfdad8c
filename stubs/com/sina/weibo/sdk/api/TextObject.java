// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject (the SDK is not served).
package com.sina.weibo.sdk.api;

/**
 * The text of a Weibo post.
 */
public class TextObject {
    public String text;
}
