/*
 * Resets a forgotten password using a code sent to an email account. The get-code button checks
 * the email, requests a code and starts a 60-second countdown; while it runs, further requests are
 * refused and the remaining seconds are shown instead. The next button checks the account,
 * password and code, then calls resetPassword. A code reply and a reset reply both arrive in
 * onResponse and are told apart by payload type.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.AppUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.ClearEditText;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.SmsCode;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.constants.AppConfig;

/**
 * 忘记密码页
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener, OnHttpListener {

    /** 密码 */
    private ClearEditText mPswEt;
    /** 账号 */
    private ClearEditText mAccountEt;
    /** 验证码 */
    private EditText mCodeEt;
    /** 最大可再次点击计算时间 */
    private static final long MAX_TYR_AGAIN_TIME = 1000 * 60;
    /** 倒计时间隔 */
    private static final long COUNT_DOWN_INTERVAL = 1000;
    /** 可再次获取验证码 */
    private boolean isTryAgain = true;
    /** 重新获取按钮 */
    private TextView mRegetBtn;
    /**重新获取短信验证码倒计时所定义的变量*/
    private long milliseconds = MAX_TYR_AGAIN_TIME;
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer mCountDownTimer;

    private UserBiz mUserBiz;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.forget_activity);
    }

    @Override
    public void findView() {
        mAccountEt = (ClearEditText) findViewById(R.id.account_et);
        mCodeEt = (EditText) findViewById(R.id.code_et);
        mPswEt = (ClearEditText) findViewById(R.id.psw_et);

        mRegetBtn = (TextView) findViewById(R.id.get_tv);
        mRegetBtn.setOnClickListener(this);

        findViewById(R.id.next_tv).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        mUserBiz = new UserBiz();
        mUserBiz.setLoadingActivity(getClass());
        mUserBiz.setListener(this);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.get_tv:
                // isTryAgain is false from the moment a code is requested until the countdown
                // finishes. The refusal message shows milliseconds / 1000; for example, 42500 ms
                // left shows 42.
                if (isTryAgain) {
                    String accountStr = mAccountEt.getText().toString().trim();
                    if (TextUtils.isEmpty(accountStr)) {
                        ToastUtil.show(this, R.string.login_account_hint);
                        return;
                    }
                    if (!AppUtil.isEmail(accountStr)) {
                        ToastUtil.show(this, R.string.login_account_right_hint);
                        return;
                    }

                    mUserBiz.sendCode(accountStr);
                    // The countdown starts as soon as the request is sent, whether or not the send
                    // later succeeds.
                    startCountdown();
                } else {
                    ToastUtil.show(this, getString(R.string.try_again_code_interval, String.valueOf(milliseconds / 1000)));
                }

                break;
            case R.id.next_tv:

                String accountStr = mAccountEt.getText().toString().trim();
                String codeStr = mCodeEt.getText().toString().trim();
                String pswStr = mPswEt.getText().toString().trim();

                // Checks run in a fixed order: account present, account is an email, password
                // present, password length, code present. Only the first failure is reported.
                if (TextUtils.isEmpty(accountStr)) {
                    ToastUtil.show(this, R.string.login_account_hint);
                    return;
                }
                if (!AppUtil.isEmail(accountStr)) {
                    ToastUtil.show(this, R.string.login_account_right_hint);
                    return;
                }
                if (TextUtils.isEmpty(pswStr)) {
                    ToastUtil.show(this, R.string.login_psw_hint);
                    return;
                }
                // Length 6 to 20 inclusive is accepted; a 5-character password is rejected and a
                // 20-character one passes.
                if (pswStr.length() < 6 || pswStr.length() > 20) {
                    ToastUtil.show(this, getString(R.string.pwd_length_limit));
                    return;
                }
                if (TextUtils.isEmpty(codeStr)) {
                    ToastUtil.show(this, R.string.please_input_enmail_code);
                    return;
                }

                mUserBiz.resetPassword(accountStr, pswStr, codeStr);
                break;
        }
    }

    /** 开启计算 */
    private void startCountdown() {
        isTryAgain = false;
        // A 60000 ms countdown with 1000 ms ticks updates the button about once a second. Integer
        // division shows 59400 ms as 59.
        mCountDownTimer = new CountDownTimer(MAX_TYR_AGAIN_TIME, COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                milliseconds = millisUntilFinished;
                mRegetBtn.setText(getString(R.string.try_again_code_interval, milliseconds / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown finishes, a new code may be requested and the button text
                // goes back to its original label.
                isTryAgain = true;
                mRegetBtn.setText(getString(R.string.register_get));
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(Request request, Response response) {

        if (response.responseCode == 200) {
            Object object = response.targetData;
            if (object instanceof SmsCode) {
                SmsCode smsCode = (SmsCode) object;
                String code = smsCode.code;
                // Outside production mode, the returned code is shown in a toast and filled into
                // the code field.
                if (!AppConfig.PRODUCTION_MODEL) {
                    ToastUtil.show(this, code);
                    mCodeEt.setText(code);

                }
            } else if (object instanceof String) {
                ToastUtil.show(this, R.string.modify_succ);
                finish();
            }
        } else {
            ToastUtil.show(this, response.error);
        }
    }
}
