/*
 * Home screen that lists the routes of the stored city below a header holding an ad banner, the
 * city name, and food and welfare entries that the city's flags can hide. At startup, ads are
 * requested and location is started, and broadcast action 4 shows the city's cached routes from
 * the DAO before refreshing them from the server. A route reply is cached back under the city id
 * and shown. A location fix is geocoded by MapBiz, and the result is uploaded as a footprint by
 * UserBiz. If that reply is a City with flag 2, it opens a welcome dialog. RouteBiz, UserBiz and
 * version replies all arrive at the same onResponse, which tells them apart by payload type. The
 * title bar background fades in as the list scrolls.
 */
package com.quanenix.ruguo.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.lib.widget.banner.base.BaseBanner;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.MainAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.BannerItem;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.MapBiz;
import com.quanenix.ruguo.biz.RouteBiz;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.utils.LocationManagerUtil;
import com.quanenix.ruguo.widget.BannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, BaseBanner.OnBannerItemClickListener, AdapterView.OnItemClickListener, OnHttpListener,
        PullToRefreshBase.OnRefreshListener<ListView>, LocationManagerUtil.LocationListener {
    private TextView mCityTv;
    private TextView mFoodTv;
    private TextView mWelfareTv;
    private PullToRefreshListView mListLv;
    private BannerView mBannerView;
    private TextView mNoContentTv;
    private View mSpaceView;

    /**
     * Routes shown since the last refresh. It is cleared in onRefresh and filled from route
     * replies.
     */
    private ArrayList<Route> mList = new ArrayList<Route>();
    private MainAdapter mAdapter;

    private LocationManagerUtil mLocationManagerUtil;
    private RouteBiz mRouteBiz;
    private MapBiz mMapBiz;
    private City mCity;
    private List<BannerItem> mBannerList;

    /**
     * Background of the title bar. Its alpha starts at 0 and follows the scroll offset in
     * onScroll.
     */
    private Drawable mTitleBarBackgroundDrawable;
    /**
     * Baseline scroll offset for the title fade. The value -1 means it is not yet measured;
     * getScrollY captures it when it is -1 or 0.
     */
    private int mFirstTop = -1;

    /**
     * Buffer for the latest route reply. It is cleared and refilled on each reply before being
     * cached and appended to mList.
     */
    private ArrayList<Route> mRouteList = new ArrayList<Route>();

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.find);
    }

    @Override
    public void findView() {
        findViewById(R.id.title_tv).setOnClickListener(this);

        RelativeLayout titleBarRl = (RelativeLayout) findViewById(R.id.title_rl);
        mTitleBarBackgroundDrawable = titleBarRl.getBackground();
        // The title bar starts fully transparent.
        mTitleBarBackgroundDrawable.setAlpha(0);

        mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);

        // The header is added to the list's inner ListView, so the banner, city name and entries
        // scroll with the route rows.
        View viewHeader = LayoutInflater.from(this).inflate(
                R.layout.main_content_header, null);
        mListLv.getRefreshableView().addHeaderView(viewHeader);
        mListLv.setOnScrollListener(this);

        mBannerView = (BannerView) viewHeader.findViewById(R.id.banner_bv);
        mBannerView.setOnItemClickListener(this);

        mCityTv = (TextView) viewHeader.findViewById(R.id.city_tv);
        mFoodTv = (TextView) viewHeader.findViewById(R.id.food_tv);
        mFoodTv.setOnClickListener(this);
        mSpaceView = viewHeader.findViewById(R.id.space_view);
        mWelfareTv = (TextView) viewHeader.findViewById(R.id.welfare_tv);
        mWelfareTv.setOnClickListener(this);

        mAdapter = new MainAdapter(this);
        mListLv.setAdapter(mAdapter);
        mListLv.setOnItemClickListener(this);
        mListLv.setOnRefreshListener(this);

        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
        findViewById(R.id.map_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        mRouteBiz = new RouteBiz();
        mRouteBiz.setLoadingActivity(MainActivity.class);
        mRouteBiz.setListener(this);
        // Ads are requested at once. onRefresh asks again while no banner list has arrived.
        mRouteBiz.advertisings();

        mLocationManagerUtil = new LocationManagerUtil(this);
        mLocationManagerUtil.setLocationListener(this);
        mLocationManagerUtil.start();

        // The broadcast handler is called directly, so startup runs the same steps as action 1
        // (start location) and action 4 (load the stored city and refresh).
        onReceiveBroadcast(1, null);
        onReceiveBroadcast(4, null);
    }

    @Override
    public void onLocationChanged(BDLocation location) {
        // Location is released on the first callback, so each start yields one fix; action 1
        // starts it again.
        mLocationManagerUtil.release();

        if (location != null) {
            // MapBiz is created once and reused. Its listener turns each successful geocode into a
            // footprint upload.
            if (mMapBiz == null) {
                mMapBiz = new MapBiz();
                mMapBiz.setListener(new OnHttpListener() {

                    @Override
                    public void onResponse(Request request, Response response) {
                        if (response.responseCode == 200) {
                            // 上传此次GeoPoint
                            String res = (String) response.targetData;
                            // The footprint reply goes to this activity's onResponse, where a City
                            // payload with flag 2 opens the welcome dialog.
                            UserBiz userBiz = new UserBiz();
                            userBiz.setListener(FindActivity.this);
                            userBiz.addFootprint(res);
                        }
                    }
                });
            }

            // Geocoding runs without a loading indicator.
            mMapBiz.isShowLoading(false);
            mMapBiz.geo(location);
        }
    }

    @Override
    protected void onDestroy() {
        // A fix that has not come yet is not waited for.
        mLocationManagerUtil.release();
        super.onDestroy();
    }

    @Override
    public void onReceiveBroadcast(int action, Bundle bundle) {
        switch (action) {
        case 1:
            mLocationManagerUtil.start();
            break;

        case 4:
            // The city is read again from App on every action 4, so a city saved elsewhere takes
            // effect here.
            mCity = App.getInstance().getCity();

            // With no stored city, nothing is loaded; the first refresh is started only from here.
            if (mCity != null) {
            	// The spacer is hidden if either entry is hidden; both are shown again first.
            	mSpaceView.setVisibility(View.VISIBLE);
            	mFoodTv.setVisibility(View.VISIBLE);
            	mWelfareTv.setVisibility(View.VISIBLE);
            	// Example: viewrestaurant false and viewshop true leave the spacer and the food
            	// entry gone, and the welfare entry visible.
            	if(!mCity.viewrestaurant){
            		mSpaceView.setVisibility(View.GONE);
            		mFoodTv.setVisibility(View.GONE);
            	}
            	if(!mCity.viewshop){
            		mSpaceView.setVisibility(View.GONE);
            		mWelfareTv.setVisibility(View.GONE);
            	}
            	
            	// Cached routes for the city are shown at once, before the server answers;
            	// onRefresh then asks the server for a fresh list.
            	List<Route> list = App.getInstance().getDao().getRoute(mCity.cityid);
            	mAdapter.setDataSource(list);
                mCityTv.setText(mCity.name);

                onRefresh(null);
            }
            break;
        }
    }

    /**
     * Builds and shows the welcome dialog for a footprint city. Its button text covers three
     * cases: logged in with the same city as the stored one, logged in with a different city (or
     * none stored), and not logged in.
     */
    private void showLightRemind(final City city) {
        final Dialog dialog = new Dialog(this, R.style.light_dialog);
        
        // The default icon is used while loading, on failure and for an empty URI.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.main_lignt_default_ic)
        .showImageOnFail(R.mipmap.main_lignt_default_ic)
        .showImageOnLoading(R.mipmap.main_lignt_default_ic)
        .build();
        
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_light_remind, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        ImageView thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
        TextView doLoginTv = (TextView) view.findViewById(R.id.do_login_tv);

        if(App.getInstance().isLogined()){
            // With no stored city, the footprint city counts as different, so the see-it text is
            // shown.
            if(mCity != null && mCity.cityid.equals(city.cityid)){
                doLoginTv.setText(getString(R.string.local_know));
            }else{
                doLoginTv.setText(getString(R.string.local_do_see));
            }
        }else{
            doLoginTv.setText(getString(R.string.local_do_login));
        }

        doLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(App.getInstance().isLogined()){
                    // Only a different city is saved, and broadcast 4 then reloads this screen for
                    // it. A user who is not logged in goes to login, and the dialog is closed in
                    // every case.
                    if(mCity == null || !mCity.cityid.equals(city.cityid)){
                        App.getInstance().saveCity(city);
                        sendBroadcast(4);
                    }
                }else{
                    startIntent(LoginActivity.class);
                }
                dialog.dismiss();
            }
        });

        titleTv.setText(getString(R.string.welcome_remind, city.name));
        contentTv.setText(getString(R.string.welcome_sub_remind, city.name));
        ImageLoader.getInstance().displayImage(city.smallimage, thumbnailIv, displayImageOptions);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ads are asked for again only while no banner list has arrived.
        if (CollectionUtil.isEmpty(mBannerList)) {
            mRouteBiz.advertisings();
        }

        // Clearing the baseline makes the next scroll measurement capture a new one.
        mFirstTop = -1;
        if (!CollectionUtil.isEmpty(mList)) {
            mList.clear();
        }

        // Asks for page 1 with a size of 999 so the whole list comes in one reply. This screen has
        // no paging. With no stored city there is no list to ask for.
        if (mCity != null) {
            mRouteBiz.getRouteList(mCity.cityid, 1, 999);
        } else {
            mListLv.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_tv:
            startIntent(City1Activity.class);
            break;

        case R.id.map_btn: // 地图
            startIntent(MapActivity.class);
            break;

        case R.id.food_tv:
            Bundle restaurantBundle = new Bundle();
            restaurantBundle.putParcelable("extra:city", mCity);
            startIntent(RestaurantActivity.class, restaurantBundle);
            break;

        case R.id.welfare_tv: // 福利
            Bundle welfareBundle = new Bundle();
            welfareBundle.putParcelable("extra:city", mCity);
            startIntent(WelfareActivity.class, welfareBundle);
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with a baseline of 40, an offset of 140 gives alpha 100, and an offset of 400
        // is clamped to 255. An offset below the baseline gives 0.
        int top = getScrollY(view);
        int alpha = top - mFirstTop;
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }

        mTitleBarBackgroundDrawable.setAlpha(alpha);
    }

    /**
     * Estimates the scroll offset as the first visible position times the first child's height,
     * minus that child's top, treating every row as that child's height. Example: position 2,
     * height 300 and top -50 give 650.
     */
    public int getScrollY(AbsListView view){
        int top = 0;
        View c = view.getChildAt(0);
        if (c != null){
            int firstVisiblePosition = view.getFirstVisiblePosition();
            top = -c.getTop() + firstVisiblePosition * c.getHeight();

            if(mFirstTop == -1 || mFirstTop == 0)
                mFirstTop = top;
        }

        return top;
    }

    @Override
    public void onBannerItemClick(int position) {
        // The position indexes mBannerList directly; only an empty or missing list is guarded.
        if (!CollectionUtil.isEmpty(mBannerList)) {
            Bundle bundle = new Bundle();
            BannerItem item = mBannerList.get(position);
            switch (item.type) {
            case BannerItem.TYPE_ROUTE_DETAIL:
                // The route passed on carries only viewspotid.
                Route route = new Route();
                route.viewspotid = item.viewspotid;
                bundle.putParcelable("extra:route", route);
                startIntent(RouteDetailActivity.class, bundle);
                break;

            case BannerItem.TYPE_URL:
                bundle.putString("extra:url", item.url);
                startIntent(WebActivity.class, bundle);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Route route = (Route) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:route", route);
        startIntent(RouteDetailActivity.class, bundle);
    }

    @Override
    public void onResponse(Request request, Response response) {
        // The refresh indicator stops for every reply, including ad, version and footprint
        // replies.
        mListLv.onRefreshComplete();

        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof BannerItem[]) {
                mBannerList = Arrays.asList((BannerItem[]) response.targetData);
                mBannerView.setDataSource(mBannerList);
                mBannerView.startScroll();
            } else if (response.targetData instanceof Route[]) {
                // A route reply is cached under the current city's id and appended to mList, which
                // onRefresh emptied. The city used is the one stored when the reply arrives.
                mRouteList.clear();
                mRouteList.addAll(Arrays.asList((Route[]) response.targetData));
                
                App.getInstance().getDao().addRoute(mCity.cityid, mRouteList);
                mList.addAll(mRouteList);
                
                if (CollectionUtil.isEmpty(mList)) {
                    mNoContentTv.setVisibility(View.VISIBLE);
                } else {
                    mNoContentTv.setVisibility(View.INVISIBLE);
                }
                mAdapter.setDataSource(mList);
            } else if (response.targetData instanceof UpdateManager.Version) {
                UpdateManager.Version version = (UpdateManager.Version) response.targetData;
                UpdateManager updateManager = new UpdateManager(this, version);
                // The reminder dialog is shown only when the update manager decides an update is
                // needed.
                if (updateManager.checkNeedUpdate()) {
                    updateManager.showRemindDialog(false);
                }
            } else if (response.targetData instanceof City) {
                City footprintCity = (City) response.targetData;
                // Only flag 2 opens the dialog; a City with any other flag is ignored.
                if (footprintCity.flag == 2) {
                    showLightRemind(footprintCity);
                }
            }

        }
    }

}
