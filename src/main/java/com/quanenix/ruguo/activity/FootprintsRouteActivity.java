/*
 * Lists the routes of the city passed in as "extra:city". Routes cached in the DAO are shown at
 * once, then a refresh asks RouteBiz for the city's routes. onResponse saves the reply back to the
 * DAO and shows it. The map button opens MapActivity only after a refresh has returned routes, and
 * tapping a route opens RouteDetailActivity with that route.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.MainAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.RouteBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 足迹线路
 */
public class FootprintsRouteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, OnHttpListener {

    /** 主页adapter */
    private MainAdapter mAdapter;
    /** 上下拉刷新 */
    private PullToRefreshListView mListLv;
    /** 线路请求实体类 */
    private RouteBiz mRouteBiz;
    /** 标题 */
    private TextView mTitleTv;
    /** 没有内容 */
    private TextView mNoContentTv;
    /** 所有数据 */
    private ArrayList<Route> mList = new ArrayList<>();
    /** 请求过来的数据 */
    private ArrayList<Route> mRouteList = new ArrayList<>();
    /** 城市标识 */
    private City mCity;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.footprints_route_fragment);
    }

    @Override
    public void findView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);

        mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);
        mAdapter = new MainAdapter(this);
        mListLv.setAdapter(mAdapter);
        mListLv.setOnItemClickListener(this);
        mListLv.setOnRefreshListener(this);

        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
        findViewById(R.id.map_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        // The city extra must be present, because mCity.cityid and mCity.name are read right away
        // and in every request.
        mCity = getIntent().getParcelableExtra("extra:city");
        mRouteBiz = new RouteBiz();
        mRouteBiz.setLoadingActivity(MainActivity.class);
        mRouteBiz.setListener(this);
        // Cached routes give the list content before the network answers; the refresh started
        // below then replaces them.
        List<Route> data = App.getInstance().getDao().getRoute(mCity.cityid);
        mAdapter.setDataSource(data);
        mTitleTv.setText(mCity.name);
        mListLv.setRefreshing(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // mList is emptied before each request because onResponse appends to it. Without this, 3
        // routes refreshed twice would show 6.
        if (!CollectionUtil.isEmpty(mList)) {
            mList.clear();
        }
        mRouteBiz.getRouteList(mCity.cityid, 1, 999);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.map_btn:
                // mRouteList is filled only by a server reply, so cached rows alone never enable
                // the map button.
                if (!CollectionUtil.isEmpty(mRouteList)) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra:city", mCity);
                    startIntent(MapActivity.class, bundle);
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is cast straight to Route, since no header row is added on this screen.
        Route route = (Route) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:route", route);
        startIntent(RouteDetailActivity.class, bundle);
    }

    @Override
    public void onResponse(Request request, Response response) {
        // The refresh spinner stops whether the request succeeded or failed.
        mListLv.onRefreshComplete();
        if (response.responseCode == 200) {
            Object object = response.targetData;
            if (object instanceof Route[]) {
                // mRouteList holds just the latest reply and is written to the cache under the
                // city id before being appended to mList.
                mRouteList.clear();
                mRouteList.addAll(Arrays.asList((Route[]) object));
                App.getInstance().getDao().addRoute(mCity.cityid, mRouteList);
                mList.addAll(mRouteList);
                if (CollectionUtil.isEmpty(mList)) {
                    mNoContentTv.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the hint's layout space, unlike the GONE used on the
                    // footprints screen.
                    mNoContentTv.setVisibility(View.INVISIBLE);
                }
                mAdapter.setDataSource(mList);
            }
        } else {
            ToastUtil.show(this, response.error);
        }
    }
}
