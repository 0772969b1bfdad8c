/*
 * Shows one welfare shop's detail and its coupons, and lets a logged-in user add the shop to the
 * card pack and open a coupon. initialize reads the Welfare passed in the intent and asks
 * WelfareBiz for the full detail. onResponse fills the header and coupon list from that detail,
 * and it also handles the reply to adding the shop. Coupon taps go to CouponActivity through
 * forware: at once for image and QR code coupons, and for bar code coupons only after
 * LocationManagerUtil reports a fix within 200 of the coupon's position. mWelfare and mCoupon
 * carry the chosen shop and coupon between these callbacks.
 */
package com.quanenix.ruguo.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.WelfareDetailAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Coupon;
import com.quanenix.ruguo.bean.CouponType;
import com.quanenix.ruguo.bean.Welfare;
import com.quanenix.ruguo.biz.WelfareBiz;
import com.quanenix.ruguo.utils.DistanceUtil;
import com.quanenix.ruguo.utils.LocationManagerUtil;
import com.quanenix.ruguo.widget.RestaurantView;

public class WelfareDetailActivity extends BaseActivity implements OnHttpListener, View.OnClickListener, AdapterView.OnItemClickListener, LocationManagerUtil.LocationListener {

  private ListView mListLv;
  private WelfareDetailAdapter mAdapter;
  private RestaurantView mBannerView;
  private TextView mAddTv;

  private TextView mTitleTv;
  private TextView mRouteTv;
  private TextView mTrafficTv;
  private TextView mTelTv;
  private TextView mPlanTv;

  /**
   * Starts as the Welfare from the intent and is then replaced by the detail object from the
   * server. Its usershop flag decides whether coupons can be opened.
   */
  private Welfare mWelfare;

  private WelfareBiz mWelfareBiz;


  @Override public void onCreate(Bundle savedInstanceState, String tag) {
    setContentView(R.layout.restaurant_detail);
  }

  @Override public void findView() {
    mTitleTv = (TextView) findViewById(R.id.title_tv);

    mListLv = (ListView) findViewById(R.id.list_lv);

    // The header with banner, route, traffic, phone and hours scrolls with the coupon rows.
    // Because it is a list header it also takes position 0, and a tap on it yields a null item.
    View viewHeader = LayoutInflater.from(this).inflate(R.layout.welfare_detail_header, null);
    mListLv.addHeaderView(viewHeader);
    mAdapter = new WelfareDetailAdapter(this);
    mListLv.setAdapter(mAdapter);

    mBannerView = (RestaurantView) viewHeader.findViewById(R.id.banner_bv);
    mRouteTv = (TextView) viewHeader.findViewById(R.id.route_tv);
    mTrafficTv = (TextView) viewHeader.findViewById(R.id.traffic_tv);
    mTelTv = (TextView) viewHeader.findViewById(R.id.tel_tv);
    mPlanTv = (TextView) viewHeader.findViewById(R.id.plan_tv);

    mAddTv = (TextView) findViewById(R.id.add_tv);
    mAddTv.setOnClickListener(this);
    mListLv.setOnItemClickListener(this);
  }

  @Override public void initialize() {

    // The caller must pass a Welfare under "extra:welfare", because its name and shopid are read
    // straight away.
    mWelfare = getIntent().getParcelableExtra("extra:welfare");

    mTitleTv.setText(mWelfare.name);

    mWelfareBiz = new WelfareBiz();
    mWelfareBiz.setListener(this);
    mWelfareBiz.setLoadingActivity(getClass());

    mWelfareBiz.getShopDetail(mWelfare.shopid);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.add_tv:
        // Adding the shop needs a login. A logged-out user is sent to LoginActivity and no request
        // is made.
        if (!App.getInstance().isLogined()) {
          startIntent(LoginActivity.class);
          break;
        }

        mWelfareBiz.addShop(mWelfare.shopid);
        break;
    }
  }

  @Override public void onResponse(Request request, Response response) {
    if (response.responseCode != 200) {
      ToastUtil.show(this, response.error);
    } else {
      // One listener serves both requests, so the type of the result picks the branch: a Welfare
      // is the shop detail, and a String is taken as the reply to addShop.
      if (response.targetData instanceof Welfare) {
        mWelfare = response.cast(Welfare.class);

        if (!CollectionUtil.isEmpty(mWelfare.images)) {
          mBannerView.setDataSource(mWelfare.images);

          mBannerView.startScroll();
        }

        mRouteTv.setText(mWelfare.route);
        mTrafficTv.setText(mWelfare.traffic);
        mTelTv.setText(mWelfare.contactphone);
        mPlanTv.setText(mWelfare.shophours);

        // The add button appears only when there are coupons and usershop is 0, meaning the shop
        // is not yet in the card pack. With no coupons the adapter gets no data and the button
        // keeps its layout visibility.
        if (!CollectionUtil.isEmpty(mWelfare.coupons)) {
          mAdapter.setDataSource(mWelfare.coupons);

          if (mWelfare.usershop == 0) {
            mAddTv.setVisibility(View.VISIBLE);
          }
        }

      } else if (response.targetData instanceof String) {
        // Setting usershop to 1 lets later coupon taps pass the usershop check in onItemClick
        // without reloading the detail.
        mWelfare.usershop = 1;

        ToastUtil.show(this, "添加优惠券成功");
        mAddTv.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Coupon picked by the last tap. forware and onLocationChanged both read it, so it must be set
   * before either of them runs.
   */
  private Coupon mCoupon;

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (!App.getInstance().isLogined()) {
      startIntent(LoginActivity.class);
    } else {
      if (mWelfare.usershop == 0) {
        ToastUtil.show(this, "请先加入卡包");
      } else {
        // The header row gives null here, and the null check below skips it.
        mCoupon = (Coupon) parent.getItemAtPosition(position);
        if (mCoupon != null) {
          // Image and QR code coupons open directly, a bar code coupon after a distance check;
          // other values do nothing.
          switch (mCoupon.type) {
            case CouponType.IMAGE:
            case CouponType.QR_CODE:
              forware();
              break;
            case CouponType.BAR_CODE:
              // location-bound coupon: check the distance before opening it
              if (mLocationManagerUtil == null) {
                mLocationManagerUtil = new LocationManagerUtil(this);
                mLocationManagerUtil.setLocationListener(this);
              }

              showLoadingProgress();
              mLocationManagerUtil.start();
              break;
          }
        }
      }
    }
  }

  /**
   * Passes both the current shop and the chosen coupon to CouponActivity.
   */
  private void forware() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("extra:welfare", mWelfare);
    bundle.putParcelable("extra:coupon", mCoupon);
    startIntent(CouponActivity.class, bundle);
  }

  /**
   * Created on the first bar code tap and reused after that. It is also released in onDestroy.
   */
  private LocationManagerUtil mLocationManagerUtil;

  @Override public void onLocationChanged(BDLocation location) {
    dismissLoadingProgress();
    // Releasing after the first fix means each tap performs exactly one distance check.
    mLocationManagerUtil.release();

    // Measures the distance from the fix to the coupon's lat/lng. A value below 200 opens the
    // coupon: for example, 150 passes, while 200 or 250 shows the dialog.
    if (DistanceUtil.distance(location, Double.valueOf(mCoupon.lat), Double.valueOf(mCoupon.lng)) < 200) {
      forware();
    } else {

      new AlertDialog.Builder(this).setMessage("卡包需要距离在200米内才可以使用").setPositiveButton(R.string.yes, null).show();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // A fix still pending when the screen goes is dropped, so the client lets go of this screen.
    if (mLocationManagerUtil != null) {
      mLocationManagerUtil.release();
    }
  }
}
