/*
 * Shows one coupon, using the welfare and the coupon passed in the intent, with its name, end time
 * and memo. The coupon type decides how the coupon is shown: an image type loads into the main
 * image and hides the bottom area. A QR type loads the QR image into the scan area. A barcode type
 * first sends a userCoupon request for the coupon and then loads its image into the scan area. One
 * loading listener shows a progress indicator while an image loads and hides it when loading
 * fails, completes or is cancelled.
 */
package com.quanenix.ruguo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.library.utils.imageloader.core.assist.FailReason;
import com.quanenix.library.utils.imageloader.core.listener.ImageLoadingListener;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Coupon;
import com.quanenix.ruguo.bean.CouponType;
import com.quanenix.ruguo.bean.Welfare;
import com.quanenix.ruguo.biz.WelfareBiz;

public class CouponActivity extends BaseActivity{
  private ImageView mImageIv;
  private LinearLayout mScanLl;
  private ImageView mScanIv;
  private TextView mNameTv;
  private TextView mTimeTv;
  private TextView mMemoTv;
  private LinearLayout mBottomLl;
  
  /**
   * Both objects are read from the intent in initialize and must be present, since their fields
   * are used at once.
   */
  private Welfare mWelfare;
  private Coupon mCoupon;
  
  private WelfareBiz mWelfareBiz;
  
  private DisplayImageOptions mDisplayImageOptions;
  
  @Override
  public void onCreate(Bundle savedInstanceState, String tag) {
    setContentView(R.layout.coupon);
  }
  
  @Override
  public void findView() {
    mImageIv = (ImageView) findViewById(R.id.image_iv);
    mScanLl = (LinearLayout) findViewById(R.id.scan_ll);
    mScanIv = (ImageView) findViewById(R.id.scan_iv);
    mNameTv = (TextView) findViewById(R.id.name_tv);
    mTimeTv = (TextView) findViewById(R.id.time_tv);
    mMemoTv = (TextView) findViewById(R.id.memo_tv);
    mBottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
  }
  
  @Override
  public void initialize() {
    mWelfare = getIntent().getParcelableExtra("extra:welfare");
    mCoupon = getIntent().getParcelableExtra("extra:coupon");
    
    mNameTv.setText(mWelfare.name);
    // The coupon end time is formatted into the welfare_end_time string.
    mTimeTv.setText(getString(R.string.welfare_end_time, mCoupon.endtime));
    mMemoTv.setText(mCoupon.memo);
    
    // Gray is shown for failed loads and empty URIs. No image is set for the loading state, so the
    // view keeps its current content while loading.
    mDisplayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.color.gray)
        .showImageOnFail(R.color.gray)
        .showImageForEmptyUri(R.color.gray)
        .build();
    
    // A type matching none of the three cases loads no image and leaves every view's visibility as
    // the layout sets it.
    switch (mCoupon.type) {
      case CouponType.IMAGE:
        // The image type uses the main image view and removes the bottom area from layout.
        ImageLoader.getInstance().displayImage(mCoupon.image, mImageIv, mDisplayImageOptions, imageLoadingListener);
        
        mBottomLl.setVisibility(View.GONE);
        break;
      case CouponType.QR_CODE:
        // The scan area is made visible before the QR URL is loaded into it.
        mScanLl.setVisibility(View.VISIBLE);
        
        ImageLoader.getInstance().displayImage(mCoupon.qrcode, mScanIv, mDisplayImageOptions, imageLoadingListener);
        break;

      case CouponType.BAR_CODE:
        // A barcode coupon sends a userCoupon request with the coupon id as soon as the screen
        // opens. No listener is attached, so this screen does not react to the reply.
        mWelfareBiz = new WelfareBiz();
        mWelfareBiz.userCoupon(mCoupon.couponid);

        mScanLl.setVisibility(View.VISIBLE);
        
        // The barcode case loads the coupon's image URL, not its qrcode URL, into the scan view.
        ImageLoader.getInstance().displayImage(mCoupon.image, mScanIv, mDisplayImageOptions, imageLoadingListener);
        break;
    }
  }
  
  /**
   * One listener is shared by all three cases. Every load start shows the progress indicator, and
   * each of the three ways a load can end dismisses it.
   */
  private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
      showLoadingProgress();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      dismissLoadingProgress();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      dismissLoadingProgress();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
      dismissLoadingProgress();
    }
  };
}
