// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the SDK is not served).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * WeChat's reply, carried as Intent extras: "_wxapi_command_type" (int), "_wxapi_baseresp_errcode"
 * (int), "_wxapi_baseresp_errstr", "_wxapi_baseresp_transaction".
 */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** A ConstantsAPI.COMMAND_* value. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }
}
