/*
 * Fills a restaurant's detail screen. The intent supplies the restaurant and the city,
 * RestaurantBiz fetches the full record by id, and onResponse writes it into a header view placed
 * above the list of that restaurant's comments. Until that response arrives, the header shows zero
 * placeholders for price and comment count. In parallel, LocationManagerUtil delivers a position;
 * the util is then released and the distance is shown in kilometres. Taps lead to the map, to the
 * full comment list, or to an enlarged food image.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.CommentListAdapter;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Food;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.biz.RestaurantBiz;
import com.quanenix.ruguo.utils.LocationManagerUtil;
import com.quanenix.ruguo.widget.RestaurantView;

public class RestaurantDetailActivity extends BaseActivity implements OnHttpListener, View.OnClickListener, LocationManagerUtil.LocationListener {

	/**
	 * 标题
	 */
	private TextView mTitleTv;
	/**
	 * 列表
	 */
	private ListView mListLv;
	/**
	 * 适配器
	 */
	private CommentListAdapter mAdapter;

	/**
	 * 餐馆
	 */
	private Restaurant mRestaurant;

	/**
	 * Biz
	 */
	private RestaurantBiz mRestaurantBiz;

	/**
	 * Shows gray while an image loads or when it fails; it is applied to each food thumbnail.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * 头部
	 */
	private RestaurantView mBannerView;
	private TextView mNameTv;
	private TextView mDistanceTv;
	private TextView mMoneyTv;
	private TextView mRouteTv;
	private TextView mTrafficTv;
	private TextView mTelTv;
	private TextView mPlanTv;
	private LinearLayout mFood1Ll;
	private LinearLayout mFood2Ll;
	private TextView mCommontSumTv;
	/**
	 * 城市
	 */
	private City mCity;
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.restaurant_detail);
	}

	@Override
	public void findView() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mListLv = (ListView) findViewById(R.id.list_lv);
		mAdapter = new CommentListAdapter(this);
		mAdapter.isShowGood(false);
		mListLv.setAdapter(mAdapter);

		// The header holds every detail field, so all header widgets are looked up inside it
		// rather than in the activity layout.
		View viewHeader = LayoutInflater.from(this).inflate(R.layout.restaurant_detail_header, null);
		mListLv.addHeaderView(viewHeader);
		mBannerView = (RestaurantView) viewHeader.findViewById(R.id.banner_bv);
		mNameTv = (TextView) viewHeader.findViewById(R.id.name_tv);
		mDistanceTv = (TextView) viewHeader.findViewById(R.id.distance_tv);
		// These zero placeholders stay until onLocationChanged or onResponse replaces them.
		mDistanceTv.setText(getString(R.string.restaurant_distance, 0f));
		mMoneyTv = (TextView) viewHeader.findViewById(R.id.money_tv);
		mMoneyTv.setText(getString(R.string.yuan_int, 0));

		// 地图
		viewHeader.findViewById(R.id.map_tv).setOnClickListener(this);
		mRouteTv = (TextView) viewHeader.findViewById(R.id.route_tv);
		mTrafficTv = (TextView) viewHeader.findViewById(R.id.traffic_tv);
		mTelTv = (TextView) viewHeader.findViewById(R.id.tel_tv);
		mPlanTv = (TextView) viewHeader.findViewById(R.id.plan_tv);

		// 特色
		mFood1Ll = (LinearLayout) viewHeader.findViewById(R.id.food_1_ll);
		mFood2Ll = (LinearLayout) viewHeader.findViewById(R.id.food_2_ll);

		// 评论
		mCommontSumTv = (TextView) viewHeader.findViewById(R.id.commont_sum_tv);
		mCommontSumTv.setText(getString(R.string.restaurant_comment_sum, 0));
		viewHeader.findViewById(R.id.commont_all_tv).setOnClickListener(this);
	}

	@Override
	public void initialize() {
		mCity = getIntent().getParcelableExtra("extra:city");
		// Only the id and the name of this intent copy are used before onResponse replaces the
		// field with the fetched record.
		mRestaurant = getIntent().getParcelableExtra("extra:restaurant");
		mTitleTv.setText(mRestaurant.name);

		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.color.gray).showImageOnLoading(R.color.gray).showImageOnFail(R.color.gray).build();

		mRestaurantBiz = new RestaurantBiz();
		mRestaurantBiz.setListener(this);
		mRestaurantBiz.setLoadingActivity(this.getClass());
		mRestaurantBiz.getRestaurant(mRestaurant.restaurantid);
		
		mLocationManagerUtil = new LocationManagerUtil(this);
		mLocationManagerUtil.setLocationListener(this);
		mLocationManagerUtil.start();
	}
	private LocationManagerUtil mLocationManagerUtil;
	@Override
	public void onLocationChanged(BDLocation location) {
		// The util is released on the first fix, so the distance is computed once, from that
		// single position.
		mLocationManagerUtil.release();
		// distance returns metres, and dividing by 1000 turns them into kilometres, so 1113.2 m is
		// passed to the string as 1.1132.
		mDistanceTv.setText(getString(R.string.restaurant_distance, distance(location, mRestaurant)/1000.0));
	}
	@Override
	protected void onDestroy() {
		// A fix that has not come yet is not waited for.
		mLocationManagerUtil.release();
		super.onDestroy();
	}
	/**
	 * 两点间距离
	 */
	public  double distance(BDLocation nowLoc, Restaurant desLoc) {
		// This is the WGS-84 equatorial radius in metres; the earth is treated as a sphere of this
		// radius.
		double EARTH_RADIUS = 6378137.0;
		double distance = 0;
		// With no location fix or no restaurant latitude, the result stays 0. lng is parsed only
		// when lat is non-empty, and a non-numeric string makes Double.valueOf throw
		// NumberFormatException.
		if (nowLoc != null && !TextUtils.isEmpty(desLoc.lat) ) {
			double lat1 = nowLoc.getLatitude();
			double lon1 = nowLoc.getLongitude();

			double lat2 = Double.valueOf(desLoc.lat);
			double lon2 = Double.valueOf(desLoc.lng);

			double radLat1 = (Math.PI * lat1 / 180.0);
			double radLat2 = (Math.PI * lat2 / 180.0);
			double a = radLat1 - radLat2;
			double b = (lon1 - lon2) * Math.PI / 180.0;
			double sa2 = Math.sin(a / 2.0);
			double sb2 = Math.sin(b / 2.0);
			// This is the haversine formula applied to the latitude difference a and the longitude
			// difference b, both in radians. Example: two points 0.01 degrees of latitude apart on
			// one meridian give a = 1.7453e-4 and b = 0, so the result is 6378137 × 1.7453e-4 ≈
			// 1113.2 m.
			distance = 2.0 * EARTH_RADIUS * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(radLat1) * Math.cos(radLat2) * sb2 * sb2));
		}

		return distance;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_tv: {
			Bundle bundle = new Bundle();
			bundle.putParcelable("extra:city", mCity);
			// The map screen gets both the city and the restaurant, while the comment list below
			// reads only "extra:restaurant".
			bundle.putParcelable("extra:restaurant", mRestaurant);
			startIntent(MapActivity.class, bundle);
			break;
		}
		case R.id.commont_all_tv: {
			Bundle bundle = new Bundle();
			bundle.putParcelable("extra:restaurant", mRestaurant);
			startIntent(RestaurantCommentListActivity.class, bundle);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResponse(Request request, Response response) {
		if (response.responseCode != 200) {
			ToastUtil.show(this, response.error);
		} else {
			if (response.targetData instanceof Restaurant) {
				// The fetched record replaces the intent copy, so later clicks pass the full data
				// on to other screens.
				mRestaurant = response.cast(Restaurant.class);
				// The banner is given data and set scrolling only when there are images; otherwise
				// it is left untouched.
				if (!CollectionUtil.isEmpty(mRestaurant.images)) {
					mBannerView.setDataSource(mRestaurant.images);
					mBannerView.startScroll();
				}
				mNameTv.setText(mRestaurant.name);
				mMoneyTv.setText(getString(R.string.yuan_string, mRestaurant.consume));
				mRouteTv.setText(mRestaurant.route);
				mTrafficTv.setText(mRestaurant.traffic);
				mTelTv.setText(mRestaurant.contactphone);
				mPlanTv.setText(mRestaurant.shophours);
				mCommontSumTv.setText(getString(R.string.restaurant_comment_sum, mRestaurant.remarkcount));

				if (CollectionUtil.isEmpty(mRestaurant.foods)) {
					mFood1Ll.setVisibility(View.GONE);
					mFood2Ll.setVisibility(View.GONE);
				} else {
					// Each food gets its own inflated view tagged with its Food, so the click
					// handler can read back which image to open.
					for (int i = 0; i < mRestaurant.foods.size(); i++) {
						Food f = mRestaurant.foods.get(i);
						View view = LayoutInflater.from(this).inflate(R.layout.restaurant_detail_food, null);
						view.setTag(f);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Food f = (Food) v.getTag();
								Bundle bundle = new Bundle();
								bundle.putString("extra:url", f.image);
								startIntent(ImageViewActivity.class, bundle);
							}
						});
						ImageView thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
						ImageLoader.getInstance().displayImage(f.image, thumbnailIv, mDisplayImageOptions);
						// The first four foods (indices 0–3) go into the first row and the rest
						// into the second, so six foods give rows of four and two.
						if (i < 4)
							mFood1Ll.addView(view);
						else
							mFood2Ll.addView(view);
					}
				}

				// The comments embedded in the restaurant record fill the list below the header;
				// the complete list opens in RestaurantCommentListActivity.
				mAdapter.setDataSource(mRestaurant.remarks);
			}
		}
	}
}
