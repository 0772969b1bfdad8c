/*
 * Shows the splash screen while a saved login is replayed and the current version is fetched, then
 * opens the guide or main screen. initialize publishes the cached user, starts a one-second
 * polling runnable and sends both requests. Their listeners fill mUser and mVersion, which the
 * runnable checks on each tick. The runnable forwards once both results are in or its tick budget
 * runs out, and it passes any fetched version on to the next screen.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.biz.VersionBiz;
import com.quanenix.ruguo.constants.AppConfig;
import com.quanenix.ruguo.db.DaoSharedPreferences;
import com.quanenix.ruguo.utils.AnimationForFadeOut;

/**闪屏
 */
public class SplashActivity extends BaseActivity {
    private static final long DELAY_MILLIS = 1000;
    private User mUser;

    private ImageView mTitleIv;
    private LinearLayout mBottomLl;
    private UpdateManager.Version mVersion;
    private Handler mHandler;
    /**
     * Tick budget, lowered on every run. Starting from 5, the exit animation plays on the tick
     * that leaves 1 and the last extra wait is granted at 0, so forwarding happens by about the
     * sixth second.
     */
    private int maxWait = 5;
    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.splash_activity);
    }

    @Override
    public void findView() {
        mTitleIv = (ImageView) findViewById(R.id.title_iv);
        mBottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
    }

    @Override
    public void initialize() {
        // The stored user is published again with its userid blanked, so until a fresh login
        // succeeds the app holds the profile without an id.
        User user = App.getInstance().getLoginUser();
        if (user != null) {
            user.userid = "";
        }
        App.getInstance().setUser(user);
        mHandler = new Handler();
        mHandler.postDelayed(runnable, DELAY_MILLIS);
        // Replays the saved login: account and password for the default type, otherwise the stored
        // open id with its type. With no saved user nothing is sent and mUser stays null, so the
        // splash waits out the whole tick budget.
        if (user != null) {
            int type = DaoSharedPreferences.getInstance().getLoginType();
            if (type == DaoSharedPreferences.LOGIN_TYPE_DEFAULT) {
                String account = DaoSharedPreferences.getInstance().getLoginName();
                String psw = DaoSharedPreferences.getInstance().getLoginPwd();
                doLogin(account, psw);
            } else {
                String openId = DaoSharedPreferences.getInstance().getLoginOpenId();
                doLogin(type, openId);
            }
        }
        checkVersion();
    }

    private void checkVersion() {
        VersionBiz biz = new VersionBiz();
        biz.setListener(new OnHttpListener() {
            @Override
            public void onResponse(Request request, Response response) {
                // On any non-200 reply mVersion stays null, and the next screen then gets no
                // version extra.
                if (response.responseCode == 200) {
                    mVersion = (UpdateManager.Version) response.targetData;
                }
            }
        });
        biz.getVersion();
    }

    private void doLogin(String account, String psw) {
        UserBiz biz = new UserBiz();
        biz.setListener(onLoginListener);
        biz.login(account, psw);
    }

    private void doLogin(int type, String openId) {
        UserBiz biz = new UserBiz();
        biz.setListener(onLoginListener);
        biz.login(type, openId);
    }

    OnHttpListener onLoginListener = new OnHttpListener() {
        @Override
        public void onResponse(Request request, Response response) {
            // Only a successful login sets mUser, one of the two results the runnable waits for.
            if (response.responseCode == 200) {
                mUser = (User) response.targetData;
                App.getInstance().setUser(mUser);
            }
        }
    };
    // Polls once a second until login and version check are done, at most maxWait times
    private Runnable runnable = new Runnable() {
        @Override public void run() {
            maxWait--;
            if (maxWait >= 0) {
                // This is reached only when results are still missing after four ticks, so a
                // screen whose data arrives earlier forwards without animating.
                if (maxWait == 1) {
                    anim();
                }
                if (mUser == null || mVersion == null) {
                    mHandler.postDelayed(runnable, DELAY_MILLIS);
                    return;
                }
            }
            forware();
        }
    };

    private void anim(){
        //向上移动并消失
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_move);
        fadeOut.setFillAfter(true);
        mTitleIv.startAnimation(fadeOut);
        AnimationForFadeOut animation = new AnimationForFadeOut(this, mBottomLl,800);
        animation.endAnimation();
    }
    private void forware() {
        // On first open the app goes to the guide, otherwise to the main screen. finish takes the
        // splash off the back stack.
        if (DaoSharedPreferences.getInstance().getIsFirstOpen()) {
            startIntent(GuideActivity.class, buildVersion());
        } else {
            startIntent(MainActivity.class, buildVersion());
        }
        finish();
    }

    private Bundle buildVersion() {
        Bundle bundle = null;
        if (mVersion != null) {
            bundle = new Bundle();
            bundle.putParcelable("extra:version", mVersion);
        }
        return bundle;
    }

    @Override protected void onResume() {
        super.onResume();
        if (AppConfig.PRODUCTION_MODEL) {
            MobclickAgent.onResume(this);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (AppConfig.PRODUCTION_MODEL) {
            MobclickAgent.onPause(this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so it cannot forward after the activity is destroyed.
        mHandler.removeCallbacks(runnable);
    }
}
