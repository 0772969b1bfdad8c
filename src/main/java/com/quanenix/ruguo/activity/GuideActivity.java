/*
 * Shows four guide images in a scrolling GuideView. Both the start button and the back key open
 * MainActivity, pass on the extras this screen was launched with, and close the guide.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.db.DaoSharedPreferences;
import com.quanenix.ruguo.widget.GuideView;

import java.util.Arrays;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity{

    /** 引导图片 */
    private Integer[] intRes =
            new Integer[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};

    private GuideView mGuideView;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.guide_activity);
    }

    @Override
    public void findView() {
        mGuideView = (GuideView) findViewById(R.id.banner_bv);
        mGuideView.setStartClickListener(startClickListener);
        mGuideView.setDataSource(Arrays.asList(intRes));
        mGuideView.startScroll();
    }

    @Override
    public void initialize() {
        // The first-open flag is cleared as soon as the guide opens, before the user reaches the
        // start button.
        DaoSharedPreferences.getInstance().setIsFirstOpen(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled like the start button. A null view is passed, which works
                // because the listener never reads its view argument.
                startClickListener.onClick(null);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 启动监听 */
    private View.OnClickListener startClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Extras from the launching intent are forwarded unchanged to MainActivity.
            startIntent(MainActivity.class, getIntent().getExtras());
            finish();
        }
    };
}
