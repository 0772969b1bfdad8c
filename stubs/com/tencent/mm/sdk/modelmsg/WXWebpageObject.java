// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject (the SDK is not served).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * A web page link (the "webpage_url" extra).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("webpage_url", webpageUrl);
    }
}
