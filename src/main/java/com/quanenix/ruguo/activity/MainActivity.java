/*
 * Hosts four tabs in one frame. Each tab is a fragment that is created on its first visit and
 * afterwards only hidden or shown, never replaced. replaceView is the only place that switches
 * tabs: it hides the current fragment, clears the selection of all four buttons, then selects one
 * button and shows its fragment in a single transaction. The ticket tab needs a logged-in user;
 * without one, it falls back to the find tab and opens LoginActivity. An update check runs on
 * start, and back must be pressed twice within three seconds to exit.
 */
package com.quanenix.ruguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.quanenix.lib.activity.BaseFragmentActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.fragment.CityFragment;
import com.quanenix.ruguo.activity.fragment.FootprintsFragment;
import com.quanenix.ruguo.activity.fragment.TicketFragment;
import com.quanenix.ruguo.activity.fragment.UserFragment;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.biz.VersionBiz;
import com.quanenix.ruguo.db.DaoSharedPreferences;
import com.quanenix.ruguo.jpush.JpushUtil;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, OnHttpListener {
    /**
     * Codes passed to replaceView; onClick maps each bottom button to one of them.
     */
    private static final int TAB_FIND = 0;
    private static final int TAB_FOOTPRINTS = 1;
    private static final int TAB_TICKET = 2;
    private static final int TAB_ME = 3;

    private Button mFindBtn, mFootprintsBtn, mTicketBtn, mUserBtn;
    /**
     * The fragment shown now; it is null only before the first replaceView, and replaceView hides
     * it first.
     */
    private Fragment mFragment = null;
    private CityFragment mCityFragment;
    private FootprintsFragment mFootprintsFragment;
    private TicketFragment mTicketFragment;
    private UserFragment mUserFragment;
    private VersionBiz mVersionBiz;
    /**
     * True during the three seconds after a first back press; while it is true, the next back
     * press exits.
     */
    private boolean isExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.main);
        JpushUtil.setAlias(this, App.getInstance().getUniqueDeviceId());
    }

    @Override
    public void findView() {
        mFindBtn = (Button) findViewById(R.id.find_btn);
        mFindBtn.setOnClickListener(this);
        mFindBtn.setSelected(true);
        mFootprintsBtn = (Button) findViewById(R.id.footprints_btn);
        mFootprintsBtn.setOnClickListener(this);
        mTicketBtn = (Button) findViewById(R.id.ticket_btn);
        mTicketBtn.setOnClickListener(this);
        mUserBtn = (Button) findViewById(R.id.user_btn);
        mUserBtn.setOnClickListener(this);
    }

    @Override
    public void initialize() {
        // The first-login flag is cleared each time the main screen initializes.
        DaoSharedPreferences.getInstance().setIsFirstLogin(false);
        checkVersion();
        replaceView(TAB_FIND);
    }

    public void checkVersion() {
        Bundle bundle = getIntent().getExtras();
        // A version passed in the launching intent is wrapped in a Response and handed straight to
        // onResponse, so no request is made. Otherwise VersionBiz fetches the version and replies
        // to onResponse.
        if (bundle != null && bundle.containsKey("extra:version")) {
            UpdateManager.Version version = bundle.getParcelable("extra:version");
            onResponse(null, Response.createInstance(version));
        } else {
            // VersionBiz is created on the first call and reused by later calls.
            if (mVersionBiz == null) {
                mVersionBiz = new VersionBiz();
                mVersionBiz.setListener(this);
            }
            mVersionBiz.getVersion();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this activity brings it back to the find tab.
        replaceView(TAB_FIND);
    }


    /**
     * synchronized, so two calls cannot interleave their hide and show steps on the shared fields.
     * For the ticket tab without a login, the nested call commits its own transaction and this one
     * is dropped uncommitted, so its hide has no effect.
     */
    public synchronized void replaceView(int currItem) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mFragment != null)
            transaction.hide(mFragment);

        // All four buttons are cleared so that only the chosen tab's button is left selected.
        mFindBtn.setSelected(false);
        mTicketBtn.setSelected(false);
        mUserBtn.setSelected(false);
        mFootprintsBtn.setSelected(false);
        switch (currItem) {
            case TAB_FIND:
                mFindBtn.setSelected(true);
                // The fragment is added only on its first visit; later visits reuse the same
                // instance, which keeps its state.
                if (mCityFragment == null) {
                    mCityFragment = new CityFragment();
                    transaction.add(R.id.frameLayout, mCityFragment);
                }
                mFragment = mCityFragment;
                break;
            case TAB_FOOTPRINTS:
                mFootprintsBtn.setSelected(true);
                if (mFootprintsFragment == null) {
                    mFootprintsFragment = new FootprintsFragment();
                    transaction.add(R.id.frameLayout, mFootprintsFragment);
                }
                mFragment = mFootprintsFragment;
                break;
            case TAB_TICKET:
                // The ticket button is never selected for a guest: the find tab is shown instead
                // and the login screen is opened.
                if (!App.getInstance().isLogined()) {
                    replaceView(TAB_FIND);
                    startIntent(LoginActivity.class);
                    return;
                }
                mTicketBtn.setSelected(true);
                if (mTicketFragment == null) {
                    mTicketFragment = new TicketFragment();
                    transaction.add(R.id.frameLayout, mTicketFragment);
                }
                mFragment = mTicketFragment;
                break;
            case TAB_ME:
                mUserBtn.setSelected(true);
                if (mUserFragment == null) {
                    mUserFragment = new UserFragment();
                    transaction.add(R.id.frameLayout, mUserFragment);
                } else {
                    // Only the user tab is notified when it is shown again; the other tabs are
                    // simply shown.
                    mUserFragment.reShow();
                }
                mFragment = mUserFragment;
                break;
        }
        transaction.show(mFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A first press shows a toast and starts a 3000 ms timer that clears the flag. For
                // example, presses at 0 s and 2 s exit the app, while presses at 0 s and 4 s only
                // show the toast again.
                if (!isExit) {
                    ToastUtil.show(MainActivity.this, R.string.sys_exit);
                    isExit = true;
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            isExit = false;
                        }
                    }.start();
                } else {
                    requestExit();
                }
                // Back is consumed in both branches; every other key returns false to the caller.
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_btn:
                replaceView(TAB_FIND);
                break;
            case R.id.footprints_btn:
                replaceView(TAB_FOOTPRINTS);
                break;
            case R.id.ticket_btn:
                replaceView(TAB_TICKET);
                break;
            case R.id.user_btn:
                replaceView(TAB_ME);
                break;
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        // Only a successful response that carries a Version is checked. The reminder dialog
        // appears only when checkNeedUpdate returns true.
        if (!response.isResponseFail() && response.targetData instanceof UpdateManager.Version) {
            UpdateManager updateManager = new UpdateManager<>(this, (UpdateManager.Version) response.targetData);
            if (updateManager.checkNeedUpdate())
                updateManager.showRemindDialog(false);
        }
    }
}
