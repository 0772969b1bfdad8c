/*
 * Shows a paged list of Welfare items for the current login, ten per request, fetched through
 * WelfareBiz.myShop. Pulling to refresh resets to page 1, and reaching the last row asks for the
 * page in mPageNo. Each result comes back through onResponse, which either replaces or extends
 * mList and hands it to the adapter. mPageNo is shared between the request side and the response
 * side. An empty page detaches the last-item listener, so scrolling stops asking for more until a
 * later page brings items again.
 */
package com.quanenix.ruguo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseFragment;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.WelfareDetailActivity;
import com.quanenix.ruguo.adapter.WelfareAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Welfare;
import com.quanenix.ruguo.biz.WelfareBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TicketFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener {
	private List<Welfare> mList = new ArrayList<Welfare>();
	private PullToRefreshListView mListLv;
	private WelfareAdapter mAdapter;
	private TextView mNoContentTv;
	private WelfareBiz mWelfareBiz;
	/** Next page to request; advanced once a non-empty page arrives. */
	private int mPageNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag) {
		return inflater.inflate(R.layout.ticket, container, false);
	}

	@Override
	public void findView() {
		mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);
		mListLv.setOnRefreshListener(this);
		mAdapter = new WelfareAdapter(getActivity());
		mListLv.setAdapter(mAdapter);
		mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
		mListLv.setOnItemClickListener(this);
	}

	@Override
	public void initialize() {
		mWelfareBiz = new WelfareBiz();
		mWelfareBiz.setListener(this);
		mWelfareBiz.setLoadingActivity(MainActivity.class);
		// Runs the same login check as a broadcast of action 1 for the first load. It relies on
		// findView having already set mAdapter and mListLv.
		onReceiveBroadcast(1, null);
	}

	@Override
	public void onReceiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		case 1:
			if (!App.getInstance().isLogined()) {
				mList.clear();
				mAdapter.setDataSource(mList);
			} else {
				// When logged in, the list is put into its refreshing state instead of requesting
				// a page here directly.
				mListLv.setRefreshing(false);
			}
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes onResponse clear the old rows instead of appending to them.
		mPageNo = 1;
		mWelfareBiz.myShop(mPageNo, 10);
	}

	@Override
	public void onLastItemVisible() {
		// Uses the page number that the last non-empty response advanced. For example, once pages
		// 1 and 2 have arrived, mPageNo is 3 and this call requests page 3.
		mWelfareBiz.myShop(mPageNo, 10);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Welfare welfare = (Welfare) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra:welfare", welfare);
		startIntent(WelfareDetailActivity.class, bundle);
	}

	@Override
	public void onResponse(Request request, Response response) {
		// Stops the refresh indicator for every response, error or not.
		mListLv.onRefreshComplete();
		if (response.responseCode != 200) {
			ToastUtil.show(getActivity(), response.error);
		} else if (response.targetData instanceof Welfare[]) {
			List<Welfare> list = Arrays.asList((Welfare[]) response.targetData);
			// mPageNo is checked before it is incremented below, so only a response to a page-1
			// request clears the list.
			if (mPageNo == 1) {
				mList.clear();
			}
			if (CollectionUtil.isEmpty(list)) {
				// An empty page ends paging. For example, if page 2 comes back empty, the listener
				// is removed and mPageNo stays 2. A later non-empty page re-attaches the listener.
				mListLv.setOnLastItemVisibleListener(null);
			} else {
				mPageNo++;
				mList.addAll(list);
				mListLv.setOnLastItemVisibleListener(this);
			}
			// The empty-state text depends on the whole accumulated list, not on the page that
			// just arrived.
			if (CollectionUtil.isEmpty(mList)) {
				mNoContentTv.setVisibility(View.VISIBLE);
			} else {
				mNoContentTv.setVisibility(View.INVISIBLE);
			}
			mAdapter.setDataSource(mList);
		}
	}

}
