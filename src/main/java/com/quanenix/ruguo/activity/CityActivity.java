/*
 * Lets the user pick a city from a list grouped by country and saves the choice before returning
 * to the main screen. On start, `initialize` shows the locally stored city list through
 * `onResponse`, then asks `RouteBiz` for a fresh one, which arrives through the same `onResponse`.
 * `onResponse` puts a "hot" group first in the country list and fills both the country grid header
 * and the city list. The search box filters cities across all countries. `onScroll` moves the
 * search box up as the list scrolls, but no higher than just below the status bar.
 */
package com.quanenix.ruguo.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.AppUtil;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.ClearEditText;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.CityAdapter;
import com.quanenix.ruguo.adapter.CityCountryAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.Country;
import com.quanenix.ruguo.biz.RouteBiz;
import com.quanenix.ruguo.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener, OnHttpListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ClearEditText mSearchEt;
    private TextView mNoContentTv;
    private RouteBiz mRouteBiz;
    private CityAdapter mAdapter;
    private CityList mCityList;
    private Drawable mTitleBarBackgroundDrawable;
    private CityCountryAdapter mCountryAdapter;

    /**
     * Scroll offset used as the baseline for the search box's movement; -1 means no reading has
     * been taken yet.
     */
    private int mFirstTop = -1;
    /**
     * Resting top margin of the search box as set in the layout, read once in `findView`.
     */
    private int mSearchEtMarginTop = 0;
    private int mStatusBarTop = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.city_activity);
    }
    
    @Override
    public void findView() {
        mSearchEt = (ClearEditText) findViewById(R.id.search_et);
        mSearchEt.setOnTextClearListener(onEditTextClearListener);
        mSearchEt.setOnEditorActionListener(mEditorActionListener);
        
        // Taken before any scrolling so it holds the unmoved position that `onScroll` offsets
        // from.
        mSearchEtMarginTop = ((RelativeLayout.LayoutParams) mSearchEt.getLayoutParams()).topMargin;
        // Highest point the search box may reach: the status bar padding plus 5dp.
        mStatusBarTop = (int) (getResources().getDimension(R.dimen.status_padding_top) + getResources().getDimension(R.dimen.dp_5));
        
        ListView listLv = (ListView) findViewById(R.id.list_lv);
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.city_header, null);
        UnScrollGridView countryGv = (UnScrollGridView) viewHeader.findViewById(R.id.country_gv);
        mCountryAdapter = new CityCountryAdapter(this);
        countryGv.setAdapter(mCountryAdapter);
        // The header is added before `setAdapter` because older ListView versions reject header
        // views added after an adapter is set.
        listLv.addHeaderView(viewHeader);
        countryGv.setOnItemClickListener(onCountryItemClickListener);
        
        mAdapter = new CityAdapter(this);
        listLv.setAdapter(mAdapter);
        listLv.setOnScrollListener(this);
        listLv.setOnItemClickListener(this);
        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
    }
    
    private ClearEditText.OnEditTextClearListener onEditTextClearListener = new ClearEditText.OnEditTextClearListener() {
        @Override
        public void onEditTextClearListener() {
            doSearch();
        }
    };
    
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed; any other IME action falls through to the
            // default handling.
            boolean ret = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
                ret = true;
            }
            return ret;
        }
    };

    private void doSearch() {
        AppUtil.hideSoftInput(mSearchEt);
        String searchKey = mSearchEt.getText().toString();
        // Before any list has come (no cache on a first start) there is nothing to search.
        if (mCityList != null && !CollectionUtil.isEmpty(mCityList.countrys)) {
            if (!TextUtils.isEmpty(searchKey)) {
                List<City> cityList = new ArrayList<City>();
                for (Country country : mCityList.countrys) {
                    // Skips the synthetic hot group that `onResponse` inserts under this same id.
                    // The match is a case-sensitive substring test, so "an" finds any name
                    // containing it.
                    if (!country.countryid.equals("xkxkxk1")) {
                        for (City city : country.citys) {
                            if (!TextUtils.isEmpty(city.name) && city.name.contains(searchKey)) {
                                cityList.add(city);
                            }
                        }
                    }
                }
                mAdapter.setDataSource(cityList);
            } else {
                // An empty query restores the hot cities, so clearing the box resets the list.
                mAdapter.setDataSource(mCityList.hotcitys);
            }
        }
    }
    
    @Override
    public void initialize() {
        mRouteBiz = new RouteBiz();
        mRouteBiz.setLoadingActivity(getClass());
        mRouteBiz.setListener(this);

        // The stored list is shown first so the screen has content before the network reply
        // arrives.
        mCityList = App.getInstance().getDao().getCountry();
        onResponse(null, Response.createInstance(mCityList));

        // The reply is delivered to `onResponse`, because `setListener(this)` was called above.
        mRouteBiz.getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City item = (City) parent.getItemAtPosition(position);
        // The header row (the country grid) holds no city.
        if (item == null) {
            return;
        }
        App.getInstance().saveCity(item);
        startIntent(MainActivity.class);
        sendBroadcast(4);
        finish();
    }

    @Override
    public void onResponse(Request request, Response response) {
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
            return;
        }
        if (response.targetData instanceof CityList) {
            CityList cityList = (CityList) response.targetData;
            // The same object passed back from the cache is not stored again; only a freshly
            // fetched list is saved.
            if (mCityList == null || cityList != mCityList) {
                App.getInstance().getDao().addCountry(cityList);
            }
            mCityList = cityList;
            if (!CollectionUtil.isEmpty(mCityList.hotcitys)) {
                // Wraps the hot cities as a pseudo-country at index 0, so the grid shows it first
                // and the list opens on it.
                Country hot = new Country();
                hot.countryid = "xkxkxk1";
                hot.name = getString(R.string.hot);
                hot.citys = mCityList.hotcitys;
                if (mCityList.countrys == null) {
                    mCityList.countrys = new ArrayList<Country>();
                    mCityList.countrys.add(hot);
                } else {
                    mCityList.countrys.add(0, hot);
                }
            }
            if (!CollectionUtil.isEmpty(mCityList.countrys)) {
                mAdapter.setDataSource(mCityList.countrys.get(0).citys);
                mCountryAdapter.setDataSource(mCityList.countrys);
            }
        }
    }
    
    private AdapterView.OnItemClickListener onCountryItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Country item = (Country) parent.getItemAtPosition(position);
            // The position comes from the grid, not the ListView, so it has no header offset and
            // maps straight to the country.
            mCountryAdapter.setSelectPosition(position);
            mAdapter.setDataSource(item.citys);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top = getScrollY(view);
        int distance = top - mFirstTop;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchEt.getLayoutParams();
        // Example: with a resting margin of 120 and a status limit of 40, a scroll of 50 gives 70,
        // and a scroll of 100 gives 20, which is clamped to 40. Scrolling above the baseline keeps
        // the margin at 120.
        int margin = distance > 0 ? mSearchEtMarginTop - distance : mSearchEtMarginTop;
        if (margin < mStatusBarTop) {
            margin = mStatusBarTop;
        }
        params.topMargin = margin;
        mSearchEt.setLayoutParams(params);
    }

    /**
     * Estimates how far the list has scrolled, assuming every row has the height of the first
     * visible child. For example, position 2 with height 100 and top -30 gives 230. Returns 0 when
     * there are no children.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        int ret = -top + firstVisiblePosition * c.getHeight();
        
        // While the baseline is 0 or unset, each new reading replaces it, so the first non-zero
        // offset becomes the fixed baseline.
        if (mFirstTop == -1 || mFirstTop == 0) {
            mFirstTop = ret;
        }
        return ret;
    }

}
