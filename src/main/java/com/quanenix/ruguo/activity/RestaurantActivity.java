/*
 * Lists restaurants for a city, narrowed to a route's view spot when a route is given, and sends
 * the device location with each request. Loading starts from the first location fix: it releases
 * the locator, gives the location to the adapter and starts a refresh. Pages of 10 accumulate in
 * mList, and an empty page stops end-of-list paging until the next refresh.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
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
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.RestaurantAdapter;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.RestaurantBiz;
import com.quanenix.ruguo.utils.LocationManagerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 餐厅
 */
public class RestaurantActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        LocationManagerUtil.LocationListener, OnHttpListener, PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener {

    private TextView mTitleTv, mNoContentTv;
    private PullToRefreshListView mListLv;
    private RestaurantAdapter mAdapter;
    private RestaurantBiz mRestaurantBiz;
    private LocationManagerUtil mLocationManagerUtil;
    /**
     * Next page to request. It is set to 1 on refresh and incremented on every successful
     * Restaurant[] response, even an empty one.
     */
    private int mPageNo;
    private BDLocation mLocation;
    private City mCity;
    private Route mRoute;
    private List<Restaurant> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.restaurants);
    }

    @Override
    public void findView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);
        mListLv.setOnRefreshListener(this);
        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
        mAdapter = new RestaurantAdapter(this);
        mListLv.setAdapter(mAdapter);
        mListLv.setOnItemClickListener(this);
    }

    @Override
    public void initialize() {
        // The city is required: its cityid goes into every request, and its name is the title when
        // no route is given.
        mCity = getIntent().getParcelableExtra("extra:city");
        mRoute = getIntent().getParcelableExtra("extra:route");
        if (mRoute == null)
            mTitleTv.setText(mCity.name);
        else
            mTitleTv.setText(mRoute.name);
        mLocationManagerUtil = new LocationManagerUtil(this);
        mLocationManagerUtil.setLocationListener(this);
        mLocationManagerUtil.start();
        mRestaurantBiz = new RestaurantBiz();
        mRestaurantBiz.setListener(this);
        mRestaurantBiz.setLoadingActivity(getClass());
    }

    @Override
    public void onLocationChanged(BDLocation location) {
        // The locator is released on the first fix, so the list uses that single location.
        mLocationManagerUtil.release();
        mLocation = location;
        mAdapter.setLocation(mLocation);
        // Starts the first load, which leads to onRefresh for page 1.
        mListLv.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // A fix that has not come yet is not waited for.
        mLocationManagerUtil.release();
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNo = 1;
        // A refresh before any fix uses a newly created BDLocation, so a request can still be
        // built without a fix.
        if (mLocation == null)
            mLocation = new BDLocation();
        // Without a route, viewspotid is null and the list covers the whole city.
        String viewspotid = mRoute == null ? null : mRoute.viewspotid;
        mRestaurantBiz.getRestaurantList(mCity.cityid, viewspotid, mLocation.getLatitude(),
                mLocation.getLongitude(), mPageNo, 10);
    }

    @Override
    public void onLastItemVisible() {
        // mLocation is already set here, because this listener is attached only in onResponse
        // after a refresh has assigned it.
        String viewspotid = mRoute == null ? null : mRoute.viewspotid;
        mRestaurantBiz.getRestaurantList(mCity.cityid, viewspotid, mLocation.getLatitude(),
                mLocation.getLongitude(), mPageNo, 10);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Restaurant item = (Restaurant) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:city", mCity);
        bundle.putParcelable("extra:restaurant", item);
        startIntent(RestaurantDetailActivity.class, bundle);
    }

    @Override
    public void onResponse(Request request, Response response) {
        // The indicator is stopped for errors as well.
        mListLv.onRefreshComplete();
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof Restaurant[]) {
                List<Restaurant> list = Arrays.asList((Restaurant[]) response.targetData);
                // A page number of 1 marks a refresh result, so the old items are dropped. For
                // example, a refresh returning 10 items leaves mPageNo at 2 with 10 items; page 2
                // with 3 items gives 3 and 13 items; an empty page 3 gives 4 and detaches paging.
                if (mPageNo == 1)
                    mList.clear();
                mPageNo += 1;
                if (CollectionUtil.isEmpty(list)) {
                    mListLv.setOnLastItemVisibleListener(null);
                } else {
                    mList.addAll(list);
                    mListLv.setOnLastItemVisibleListener(this);
                }
                // The empty-state label reflects the accumulated list, not only this page.
                if (CollectionUtil.isEmpty(mList))
                    mNoContentTv.setVisibility(View.VISIBLE);
                else
                    mNoContentTv.setVisibility(View.INVISIBLE);
                mAdapter.setDataSource(mList);
            }
        }
    }

}
