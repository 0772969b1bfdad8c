/*
 * Searches routes by a typed keyword, lists the results, and opens a route's detail screen when
 * one is tapped. The keyboard's search action and clearing the field both go through the search
 * button's click. That click checks the trimmed key, hides the keyboard and calls RouteBiz.search.
 * The response then fills the shared list and shows or hides the no-content text.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.quanenix.ruguo.adapter.MainAdapter;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.RouteBiz;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnHttpListener, View.OnClickListener {

    private ClearEditText mSearchEt;

    private ListView mListLv;

    private MainAdapter mAdapter;
    /**
     * One list reused across searches: each response clears and refills it, then hands it to the
     * adapter.
     */
    private ArrayList<Route> mList = new ArrayList<>();

    private RouteBiz mRouteBiz;

    private TextView mNoContentTv;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.search_activity);
    }

    @Override
    public void findView() {
        mSearchEt = (ClearEditText) findViewById(R.id.search_et);
        mSearchEt.setOnEditorActionListener(mEditorActionListener);
        mSearchEt.setOnTextClearListener(onEditTextClearListener);
        findViewById(R.id.search_btn).setOnClickListener(this);
        mListLv = (ListView) findViewById(R.id.list_lv);
        mAdapter = new MainAdapter(this);
        mListLv.setAdapter(mAdapter);
        mListLv.setOnItemClickListener(this);
        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
    }

    @Override
    public void initialize() {
        mRouteBiz = new RouteBiz();
        mRouteBiz.setLoadingActivity(getClass());
        mRouteBiz.setListener(this);
        AppUtil.showSoftInput(mSearchEt, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_btn:
            // The key is trimmed. A blank key shows the search hint as a toast and sends no
            // request.
            String searchKey = mSearchEt.getText().toString().trim();
            if (TextUtils.isEmpty(searchKey)) {
                ToastUtil.show(this, R.string.city_search_hint);
                return;
            }
            AppUtil.hideSoftInput(mSearchEt);
            mRouteBiz.search(searchKey, 1, 999);
            break;
        }
    }

    private ClearEditText.OnEditTextClearListener onEditTextClearListener = new ClearEditText.OnEditTextClearListener() {

        @Override
        public void onEditTextClearListener() {
            // Clearing the field runs the button's search again; with the now empty key, this
            // shows the hint toast instead of sending a request.
            findViewById(R.id.search_btn).performClick();
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed, and it runs the button's search.
            // Other actions return false and keep their default handling.
            boolean isConsumed = false;
            switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                isConsumed = true;
                findViewById(R.id.search_btn).performClick();
                break;
            }

            return isConsumed;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Route route = (Route) adapterView.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // The route goes under extra:route, the key RouteDetailActivity reads in initialize.
        bundle.putParcelable("extra:route", route);
        startIntent(RouteDetailActivity.class, bundle);
    }

    @Override
    public void onResponse(Request request, Response response) {
        // Non-200 responses show the error as a toast. Successful ones are used only when they
        // carry a Route array.
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else if (response.targetData instanceof Route[]) {
            mList.clear();
            mList.addAll(Arrays.asList((Route[]) response.targetData));
            // An empty array shows the no-content text over the cleared list.
            if (CollectionUtil.isEmpty(mList)) {
                mNoContentTv.setVisibility(View.VISIBLE);
            } else {
                mNoContentTv.setVisibility(View.GONE);
            }
            mAdapter.setDataSource(mList);
        }
    }

}
