// Plain stand-in for the QQ SDK's com.tencent.tauth.IUiListener (the SDK is not served).
package com.tencent.tauth;

/**
 * Result of a QQ login or share; onComplete gets the reply as a JSONObject.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
