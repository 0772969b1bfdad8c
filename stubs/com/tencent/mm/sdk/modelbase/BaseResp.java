// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the SDK is not served).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * The reply that whoever plays WeChat sends back, carried as the stand-in's Intent extras:
 * "command" (int), "errcode" (int), "errstr", "transaction".
 */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = 1;
        int ERR_AUTH_DENIED = 2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** A ConstantsAPI.COMMAND_* value. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("command", getType());
        bundle.putInt("errcode", errCode);
        bundle.putString("errstr", errStr);
        bundle.putString("transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errcode");
        errStr = bundle.getString("errstr");
        transaction = bundle.getString("transaction");
    }
}
