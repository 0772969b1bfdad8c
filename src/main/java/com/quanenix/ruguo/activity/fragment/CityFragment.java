/*
 * Lists cities grouped by country: a grid of countries in the list header picks which country's
 * cities fill the list below, and tapping a city saves it in App and opens FindActivity.
 * initialize shows the list cached by the DAO and then has RouteBiz fetch a fresh one, and both go
 * through onResponse. onResponse stores new lists, puts a hot-cities pseudo-country in front when
 * hot cities exist, and shows the first country's cities. onScroll and getScrollY together slide
 * the search box up as the list scrolls, measuring from the baseline in mFirstTop.
 */
package com.quanenix.ruguo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseFragment;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.FindActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.SearchActivity;
import com.quanenix.ruguo.adapter.CityAdapter;
import com.quanenix.ruguo.adapter.CityCountryAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.Country;
import com.quanenix.ruguo.biz.RouteBiz;
import com.quanenix.ruguo.widget.UnScrollGridView;

import java.util.ArrayList;

public class CityFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

  private CityAdapter mAdapter;
  private CityCountryAdapter mCountryAdapter;
  private TextView mNoContentTv;
  private RouteBiz mRouteBiz;

  private TextView mSearchTv;

  private CityList mCityList;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag) {
    return inflater.inflate(R.layout.city_fragment, container, false);
  }

  @Override public void findView() {
    mSearchTv = (TextView) findViewById(R.id.search_tv);
    mSearchTv.setOnClickListener(this);
    // The layout's top margin is the resting position that onScroll returns the search box to.
    mSearchTvMarginTop = ((RelativeLayout.LayoutParams) mSearchTv.getLayoutParams()).topMargin;
    // Lowest allowed top margin, equal to the status bar padding plus 5dp, so the search box stops
    // just below the status bar.
    mStatusBarTop = (int) (getResources().getDimension(R.dimen.status_padding_top) + getResources().getDimension(R.dimen.dp_5));

    findViewById(R.id.login_btn).setOnClickListener(this);

    ListView listLv = (ListView) findViewById(R.id.list_lv);

    View viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.city_header, null);
    ImageView titleIv = (ImageView) viewHeader.findViewById(R.id.title_bg_iv);
    ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.city_header_bg, titleIv);
    UnScrollGridView countryGv = (UnScrollGridView) viewHeader.findViewById(R.id.country_gv);
    mCountryAdapter = new CityCountryAdapter(getActivity());
    countryGv.setAdapter(mCountryAdapter);

    listLv.addHeaderView(viewHeader);

    countryGv.setOnItemClickListener(onCountryItemClickListener);

    mAdapter = new CityAdapter(getActivity());
    listLv.setAdapter(mAdapter);
    listLv.setOnScrollListener(this);
    listLv.setOnItemClickListener(this);

    mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
  }

  @Override public void initialize() {

    mRouteBiz = new RouteBiz();
    mRouteBiz.setLoadingActivity(getClass());
    mRouteBiz.setListener(this);

    // show the cached list first, then refresh it from the server
    mCityList = App.getInstance().getDao().getCountry();
    // Passing the cached list through onResponse reuses the same display path. With no cache the
    // target data is null and the CityList branch is skipped, so nothing is listed until the
    // server answers.
    onResponse(null, Response.createInstance(mCityList));

    mRouteBiz.getCityList();
  }

  @Override public void onReceiveBroadcast(int id, Bundle data) {
    switch (id) {
      case 1:
        if (App.getInstance().isLogined()) {

        }
        break;
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.search_tv:
        startIntent(SearchActivity.class);
        break;
      case R.id.login_btn:
        startIntent(LoginActivity.class);
        break;
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    City city = (City) parent.getItemAtPosition(position);
    // The header row (the title image) holds no city.
    if (city == null) {
      return;
    }

    // The city is saved in App before FindActivity starts.
    App.getInstance().saveCity(city);

    startIntent(FindActivity.class);
  }

  @Override public void onResponse(Request request, Response response) {
    if (response.responseCode != 200) {
      ToastUtil.show(getActivity(), response.error);
    } else {

      if (response.targetData instanceof CityList) {
        CityList cityList = (CityList) response.targetData;
        // The cached list arrives here as the same object as mCityList and is not written back. A
        // list from the server is a different object, or mCityList is still null, so that list is
        // stored in the DAO.
        if (mCityList == null || cityList != mCityList) {
          App.getInstance().getDao().addCountry(cityList);
        }

        mCityList = cityList;

        // hot cities are shown as an extra first "country"
        if (!CollectionUtil.isEmpty(mCityList.hotcitys)) {
          // The hot entry gets a fixed id and the localized "hot" name, and it reuses the hotcitys
          // list as its cities.
          Country country = new Country();
          country.countryid = "xkxkxk1";
          country.name = getString(R.string.hot);

          country.citys = mCityList.hotcitys;

          if (mCityList.countrys == null) {
            mCityList.countrys = new ArrayList<Country>();
            mCityList.countrys.add(country);
          } else {
            // Inserting at index 0 makes the hot group the first cell in the grid and the default
            // city list.
            mCityList.countrys.add(0, country);
          }
        }

        if (!CollectionUtil.isEmpty(mCityList.countrys)) {
          // The list starts on the first country's cities, which is the hot group when hot cities
          // are present.
          mAdapter.setDataSource(mCityList.countrys.get(0).citys);

          mCountryAdapter.setDataSource(mCityList.countrys);
        }
      }

    }
  }

  /**
   * Scroll offset used as the baseline for moving the search box. It stays -1 until getScrollY
   * records one.
   */
  private int mFirstTop = -1;
  private int mSearchTvMarginTop = 0;
  private int mStatusBarTop = 0;

  private AdapterView.OnItemClickListener onCountryItemClickListener = new AdapterView.OnItemClickListener() {

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Country country = (Country) parent.getItemAtPosition(position);

      // Only the shown city list changes; mCityList and the DAO are left untouched.
      mCountryAdapter.setSelectPosition(position);
      mAdapter.setDataSource(country.citys);
    }
  };

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  // moves the search box up with the list, but not above the status bar
  @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    int top = getScrollY(view);
    // Example with a resting margin of 100 and a status floor of 70: at distance 40 the margin
    // would be 60 and is raised to 70. At distance 0, or a negative distance above the baseline,
    // the margin stays 100.
    int distance = top - mFirstTop;
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchTv.getLayoutParams();

    int margin = 0;

    if (distance > 0) {
      margin = mSearchTvMarginTop - distance;
    } else {
      margin = mSearchTvMarginTop;
    }

    if (margin < mStatusBarTop) {
      margin = mStatusBarTop;
    }

    params.topMargin = margin;

    mSearchTv.setLayoutParams(params);
  }

  /**
   * Estimates the list's scroll offset from the first visible child: its hidden part plus the rows
   * above it, taking every row to be as tall as that child. For example, first visible position 2,
   * child height 100 and top -30 give 30 + 200 = 230. An empty list gives 0.
   */
  public int getScrollY(AbsListView view) {
    View c = view.getChildAt(0);
    if (c == null) {
      return 0;
    }

    int firstVisiblePosition = view.getFirstVisiblePosition();
    int top = c.getTop();

    int scrollY = -top + firstVisiblePosition * c.getHeight();

    // The baseline is replaced while it is -1 or 0, so the first nonzero offset seen becomes
    // mFirstTop and stays fixed.
    if (mFirstTop == -1 || mFirstTop == 0) {
      mFirstTop = scrollY;
    }
    return scrollY;
  }
}
