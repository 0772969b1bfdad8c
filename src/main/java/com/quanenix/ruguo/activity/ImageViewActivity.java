/*
 * Shows one zoomable image loaded from the URL in "extra:url", and closes when the image is
 * tapped.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.view.View;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.widget.photoview.PhotoView;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

    private PhotoView mImageIv;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.imageview_activity);
    }

    @Override
    public void findView() {
        mImageIv = (PhotoView) findViewById(R.id.image_iv);
        mImageIv.setOnClickListener(this);
    }

    @Override
    public void initialize() {
        String url = getIntent().getStringExtra("extra:url");
        // Unlike the avatar loading elsewhere, no display options are given, so no placeholder or
        // failure image is set here.
        ImageLoader.getInstance().displayImage(url, mImageIv);
    }

    @Override
    public void onClick(View v) {
        // The image fills the screen, so a tap on it is the way this screen closes itself.
        switch(v.getId()) {
            case R.id.image_iv:
                finish();
                break;
        }
    }
}
