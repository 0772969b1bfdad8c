/*
 * Shows a restaurant's comments in a pull-to-refresh list, fetched ten per page through
 * CommentBiz, which reports back to onResponse. A refresh resets the page number and clears the
 * shared comment list, and reaching the last visible row asks for the page that mPageNo names.
 * Each non-empty response appends to that list and advances mPageNo. An empty response detaches
 * the last-item listener, so paging stops until a later load returns rows. The edit button leads
 * to login or to the comment editor, and a successful return from the editor reloads from page
 * one.
 */
package com.quanenix.ruguo.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.quanenix.ruguo.adapter.CommentListAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.biz.CommentBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestaurantCommentListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener, View.OnClickListener {

	/**
	 * 标题
	 */
	private TextView mTitleTv;
	/**
	 * 列表
	 */
	private PullToRefreshListView mListLv;
	private TextView mNoContentTv;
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
	private CommentBiz mCommentBiz;
	
	/**
	 * 分页码
	 */
	private int mPageNo;
	/**
	 * Holds every comment loaded since the last refresh; the adapter is handed this same list
	 * after each response.
	 */
	private ArrayList<Comment> mList = new ArrayList<Comment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.comment_list_activity);
	}

	@Override
	public void findView() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);
		mAdapter = new CommentListAdapter(this);
		mAdapter.isShowGood(false);
		mListLv.setAdapter(mAdapter);
		mListLv.setOnItemClickListener(this);
		mListLv.setOnRefreshListener(this);
		mListLv.setOnLastItemVisibleListener(this);
		mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
		
		// 编辑
		findViewById(R.id.edit_btn).setOnClickListener(this);
	}

	@Override
	public void initialize() {
		// The restaurant must arrive under "extra:restaurant"; its id is used for every page
		// request and its name for the title. mTitleTv is set by findView, so that method must
		// have run before this one.
		mRestaurant = getIntent().getParcelableExtra("extra:restaurant");
		mTitleTv.setText(mRestaurant.name);
		
		mCommentBiz = new CommentBiz();
		mCommentBiz.setLoadingActivity(this.getClass());
		mCommentBiz.setListener(this);

		// No other code here asks for the first page, so the initial load comes through this
		// refreshing state and onRefresh.
		mListLv.setRefreshing(false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page numbers start at 1, and clearing the list keeps a reload from appending to the old
		// comments.
		mPageNo = 1;
		if(!CollectionUtil.isEmpty(mList)){
			mList.clear();
		}
		mCommentBiz.remarkRestaurantList(mRestaurant.restaurantid, mPageNo, 10);
	}

	@Override
	public void onLastItemVisible() {
		// mPageNo already points at the next page after a successful load
		mCommentBiz.remarkRestaurantList(mRestaurant.restaurantid, mPageNo, 10);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn: {
			if(!App.getInstance().isLogined()){
				startIntent(LoginActivity.class);
				return;
			}
			// The editor gets this activity's own extras, including the restaurant, with request
			// code 1; onActivityResult reacts only to RESULT_OK.
			startActivityForResult(CommentActivity.class, getIntent().getExtras(), 1);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			mListLv.setRefreshing(false);
		}
	}
	
	@Override
	public void onResponse(Request request, Response response) {
		// This runs before the status check, so the refresh indicator stops on errors as well.
		mListLv.onRefreshComplete();
		if (response.responseCode != 200) {
			ToastUtil.show(this, response.error);
		} else {
			if (response.targetData instanceof Comment[]) {
				List<Comment> list = Arrays.asList((Comment[]) response.targetData);
				if(CollectionUtil.isEmpty(list)){
					// An empty page means there are no more comments, so last-item events are
					// ignored from here on; a later response with rows re-attaches the listener.
					// Example: pages of 10, 10 and then 0 leave mPageNo at 3 and stop paging.
					mListLv.setOnLastItemVisibleListener(null);
				}else{
					mPageNo++;
					mList.addAll(list);
					mListLv.setOnLastItemVisibleListener(this);
				}
				if(CollectionUtil.isEmpty(mList)){
					// INVISIBLE rather than GONE keeps the empty-state text's space in the layout.
					mNoContentTv.setVisibility(View.VISIBLE);
				}else{
					mNoContentTv.setVisibility(View.INVISIBLE);
				}
				mAdapter.setDataSource(mList);
				
			}
		}
	}
}
