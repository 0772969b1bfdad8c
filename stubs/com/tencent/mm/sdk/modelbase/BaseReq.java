// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the SDK is not served).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * A request to the WeChat stand-in, sent as the extras written by toBundle.
 */
public abstract class BaseReq {
    public String transaction;

    /** A ConstantsAPI.COMMAND_* value. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("command", getType());
        bundle.putString("transaction", transaction);
    }
}
