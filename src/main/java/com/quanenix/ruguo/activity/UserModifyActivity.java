/*
 * Changes the login password. The yes button checks that both fields are filled and sends the old
 * and new passwords. A successful reply stores the new password as the saved login password and
 * shows a toast, and the screen stays open.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.ClearEditText;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.db.DaoSharedPreferences;

public class UserModifyActivity extends BaseActivity
    implements View.OnClickListener , OnHttpListener{
    private UserBiz mUserBiz;
    private ClearEditText mPswOldEt;
    private ClearEditText mPswNewEt;
    private String mNewPsw;
    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.user_modify_activity);
    }

    @Override
    public void findView() {
        mPswOldEt = (ClearEditText) findViewById(R.id.psw_old_et);
        mPswNewEt = (ClearEditText) findViewById(R.id.psw_new_et);

        findViewById(R.id.yes_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        mUserBiz = new UserBiz();
        mUserBiz.setLoadingActivity(getClass());
        mUserBiz.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes_btn:
                // Both fields are trimmed. An empty old password is reported first, then an empty
                // new one, and nothing is sent until both are filled.
                String oldPsw = mPswOldEt.getText().toString().trim();
                // The new password is kept in a field because onResponse needs it after the
                // request returns.
                mNewPsw = mPswNewEt.getText().toString().trim();
                if (TextUtils.isEmpty(oldPsw)) {
                    ToastUtil.show(this, R.string.psw_old_hint);
                } else if (TextUtils.isEmpty(mNewPsw)) {
                    ToastUtil.show(this, R.string.psw_new_hint);
                } else {
                    mUserBiz.updatePassword(oldPsw, mNewPsw);
                }
                break;
        }

    }

    @Override
    public void onResponse(Request request, Response response) {
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof String) {
                // Keeps the stored password matching the server, since the splash screen replays
                // the saved name and password for the default login type.
                DaoSharedPreferences.getInstance().setLoginPwd(mNewPsw);
                ToastUtil.show(this, R.string.modify_succ);
            }
        }
    }
}
