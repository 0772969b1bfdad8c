/*
 * Lists the welfare offers for the city passed as "extra:city", ten per page, with pull-to-refresh
 * and load-more when the last item is reached. Both paths call getShopList with mPageNo.
 * onResponse merges each returned array into mList, moves the page on and switches load-more on or
 * off. Tapping a row opens its detail screen with the Welfare passed as "extra:welfare".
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
import com.quanenix.ruguo.adapter.WelfareAdapter;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Welfare;
import com.quanenix.ruguo.biz.WelfareBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 养车优惠-福利列表
 */
public class WelfareActivity extends BaseActivity
    implements OnHttpListener, PullToRefreshBase.OnRefreshListener<ListView>,
    AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {
    private TextView mTitleTv;
    private PullToRefreshListView mListLv;
    private WelfareAdapter mAdapter;
    private TextView mNoContentTv;

    /**
     * The next page to request: set to 1 by a refresh and raised by one after each non-empty page.
     */
    private int mPageNo;
    private List<Welfare> mList;
    private WelfareBiz mWelfareBiz;
    private City mCity;

    public WelfareActivity() {
        mList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.welfare);
    }

    @Override
    public void findView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);

        mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);
        mListLv.setOnRefreshListener(this);
        mAdapter = new WelfareAdapter(this);
        mListLv.setAdapter(mAdapter);
        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
        mListLv.setOnItemClickListener(this);
    }

    @Override
    public void initialize() {
        mCity = getIntent().getParcelableExtra("extra:city");

        mTitleTv.setText(mCity.name);

        mWelfareBiz = new WelfareBiz();
        mWelfareBiz.setListener(this);
        mWelfareBiz.setLoadingActivity(getClass());
        // Opens the list in the refreshing state. mPageNo is set to 1 only in onRefresh, so that
        // is where the first page request comes from.
        mListLv.setRefreshing(false);
    }

    @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPageNo = 1;
        mWelfareBiz.getShopList(mCity.cityid, mPageNo, 10);
    }

    @Override public void onLastItemVisible() {
        // Requests the page after the last one received. This listener is attached only after a
        // non-empty page arrives.
        mWelfareBiz.getShopList(mCity.cityid, mPageNo, 10);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Welfare welfare = (Welfare) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:welfare", welfare);
        startIntent(WelfareDetailActivity.class, bundle);
    }

    @Override public void onResponse(Request request, Response response) {
        // The refresh indicator is stopped first, so it ends even when the request fails.
        mListLv.onRefreshComplete();

        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof Welfare[]) {
                List<Welfare> list = Arrays.asList((Welfare[]) response.targetData);
                // A refresh replaces the rows only when its reply arrives, so the old rows stay
                // visible in the meantime.
                if (mPageNo == 1) {
                    mList.clear();
                }

                // An empty page turns load-more off. Otherwise the page is appended and load-more
                // stays on. For example, pages of 10 and 4 items give 14 rows and mPageNo 3. An
                // empty third page then stops further requests, and mPageNo stays 3.
                if (CollectionUtil.isEmpty(list)) {
                    mListLv.setOnLastItemVisibleListener(null);
                } else {
                    ++mPageNo;
                    mList.addAll(list);
                    mListLv.setOnLastItemVisibleListener(this);
                }

                // The empty-state text shows only when no rows are held, for example after a
                // refresh returns nothing.
                if (CollectionUtil.isEmpty(mList)) {
                    mNoContentTv.setVisibility(View.VISIBLE);
                } else {
                    mNoContentTv.setVisibility(View.INVISIBLE);
                }
                mAdapter.setDataSource(mList);
            }
        }
    }
}
