/*
 * Shows the comments for one route, passed in the launching intent, as a list that loads 10
 * comments per page. Pages come from CommentBiz and are appended to one list, which is handed to
 * the adapter after each successful reply. A pull-to-refresh starts again from page 1, and
 * reaching the last row asks for the next page. findView must run before initialize, because
 * initialize writes to the title view and the list that findView looks up. Tapping a comment opens
 * its detail, and the edit button opens the comment editor once the user is logged in.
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
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.CommentBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 评论列表
 *
 */
public class CommentListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener, View.OnClickListener {
  private TextView mTitleTv;
  private PullToRefreshListView mListLv;
  private TextView mNoContentTv;
  
  /**
   * Holds every comment received since the last refresh, in arrival order. The adapter is given
   * this list after each successful page.
   */
  private ArrayList<Comment> mList = new ArrayList<Comment>();
  private CommentListAdapter mAdapter;
  
  /**
   * Current page number: set to 1 on refresh, raised on scroll-to-end, and lowered again after a
   * failed reply, but never below 1.
   */
  private int mPageNo;
  private Route mRoute;
  
  private CommentBiz mCommentBiz;

  @Override
  public void onCreate(Bundle savedInstanceState, String tag) {
    setContentView(R.layout.comment_list_activity);
  }

  @Override
  public void findView() {
    mTitleTv = (TextView) findViewById(R.id.title_tv);
    
    mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);
    mAdapter = new CommentListAdapter(this);
    mListLv.setAdapter(mAdapter);
    mListLv.setOnItemClickListener(this);
    mListLv.setOnRefreshListener(this);
    mListLv.setOnLastItemVisibleListener(this);
    
    mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
    
    findViewById(R.id.edit_btn).setOnClickListener(this);
  }
  
  @Override
  public void initialize() {
    // The launching intent must carry the route under "extra:route". Its name titles the screen
    // and its viewspotid keys every request.
    mRoute = getIntent().getParcelableExtra("extra:route");
    mTitleTv.setText(mRoute.name);
    
    mCommentBiz = new CommentBiz();
    mCommentBiz.setLoadingActivity(getClass());
    mCommentBiz.setListener(this);
    // Loading begins by putting the list into its refreshing state; no request is sent directly
    // here.
    mListLv.setRefreshing(false);
  }
  
  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // The accumulated list is emptied before page 1 is requested, so the refresh reply replaces
    // the old comments rather than being appended to them.
    mPageNo = 1;
    if(!CollectionUtil.isEmpty(mList)){
      mList.clear();
    }
    
    mCommentBiz.remarkList(mRoute.viewspotid,mPageNo,10);
  }
  
  @Override
  public void onLastItemVisible() {
    // Increased before the request is sent, so each scroll to the bottom asks for the next page.
    // A failed page takes it back (onResponse), so the next scroll asks for that page again.
    mPageNo++;
    
    mCommentBiz.remarkList(mRoute.viewspotid,mPageNo,10);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The comment is read through the list view rather than from mList by index, so header rows in
    // the list view do not shift the position.
    Comment comment = (Comment) parent.getItemAtPosition(position);
    
    Bundle bundle = new Bundle();
    bundle.putParcelable("extra:comment", comment);
    startIntent(CommentDetailActivity.class, bundle);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.edit_btn:
        // A user who is not logged in is sent to login, and the editor is not opened.
        if(!App.getInstance().isLogined()){
          startIntent(LoginActivity.class);
          break;
        }
        
        // The editor gets the same extras this screen received, including the route, under request
        // code 1.
        startActivityForResult(CommentActivity.class, getIntent().getExtras(), 1);
        break;
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Any OK result restarts loading from page 1, whatever the request code, so a new comment
    // appears at the top of a fresh list.
    if(resultCode == Activity.RESULT_OK){
      mListLv.setRefreshing(false);
    }
  }

  @Override
  public void onResponse(Request request, Response response) {
    // The refresh indicator is stopped for every reply, whether it succeeded or failed.
    mListLv.onRefreshComplete();
    
    if (response.responseCode != 200) {
      // Example: if page 3 fails, mPageNo goes back to 2, so the next scroll asks for page 3
      // again; a failed page 1 stays at 1.
      if (mPageNo > 1) {
        mPageNo--;
      }
      ToastUtil.show(this, response.error);
    } else {
      // Only Comment[] payloads change the list; any other successful payload leaves it as it is.
      if (response.targetData instanceof Comment[]) {
        List<Comment> list = Arrays.asList((Comment[])response.targetData);
        // An empty page detaches the last-item listener, so further scrolling sends no requests; a
        // non-empty page attaches it again. A short page of 4 still attaches it, and the next
        // scroll then gets an empty page and stops.
        if(CollectionUtil.isEmpty(list)){
          mListLv.setOnLastItemVisibleListener(null);
        }else{
          mList.addAll(list);
          mListLv.setOnLastItemVisibleListener(this);
        }
        // The empty notice depends on the whole accumulated list, not on this page, so an empty
        // later page keeps the earlier comments on screen.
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
