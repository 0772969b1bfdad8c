/*
 * Base for platform logins that reports results through static callbacks, so SDK callbacks can
 * call setCompleteCallBack, setErrorCallBack or setCancelCallBack without holding the login
 * object. Type and listener are static and shared by every instance: the most recently constructed
 * login sets the type, and the most recently set listener receives all results, tagged with that
 * type.
 */
package com.quanenix.ruguo.utils.login;

import android.app.Activity;

public abstract class BaseLogin {
    protected Activity mActivity;
    public static final int TYPE_WEIXIN = 0;
    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_QQ = 2;
    private static int mLoginType;
    private static OnLoginChangeListener mLoginChangeListener;
    BaseLogin(Activity act, int type){
        mActivity = act;
        mLoginType = type;
    }

    public abstract void doLogin();

    public int getType() {
        return mLoginType;
    }

    public void setLoginListener(OnLoginChangeListener l){
        mLoginChangeListener = l;
    }

    public static void setCompleteCallBack(String openId, String nickName, String avatar){
        // Each callback does nothing when no listener has been set.
        if(mLoginChangeListener != null){
            mLoginChangeListener.onComplete(mLoginType, openId, nickName, avatar);
        }
    }
    public static void setErrorCallBack(String error){
        if(mLoginChangeListener != null)
            mLoginChangeListener.onError(mLoginType, error);
    }
    public static void setCancelCallBack(){
        if(mLoginChangeListener != null){
            mLoginChangeListener.onCancel(mLoginType);
        }
    }

    public interface OnLoginChangeListener{
        void onComplete(int type, String openId, String nickName, String avatar);
        void onError(int type, String error);
        void onCancel(int type);
    }
}
