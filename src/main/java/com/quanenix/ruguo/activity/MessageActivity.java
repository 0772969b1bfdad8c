/*
 * Shows two paged lists in a swipeable pager, the MESSAGE tab at position 0 and the REPLY tab at
 * position 1. Each tab has its own pull-to-refresh list, adapter, page counter and accumulated
 * list in mDataSources, all keyed by the same index. A pull-down resets the current tab to page 1,
 * clears its list and requests 10 items through CommentBiz. Reaching the last item requests the
 * current page. The request code set just before each call comes back in onResponse, which routes
 * the result to the matching tab, advances that tab's page only on a non-empty result, and stops
 * end-of-list paging once an empty page arrives.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.commom.SlidePagerCommon;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.CommentListAdapter;
import com.quanenix.ruguo.adapter.MessageReplyAdapter;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.biz.CommentBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, OnHttpListener,
        View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * These values serve at once as pager positions, request codes and keys into mDataSources, so
     * they must match the order of the views given to buildViewPager.
     */
    private static final int MESSAGE = 0, REPLY = 1;
    private PullToRefreshListView mCommentListLv, mReplyListLv;
    private CommentListAdapter mCommentAdapter;
    private MessageReplyAdapter mReplyAdapter;
    /**
     * Next page to request for each tab. A refresh resets it to 1, and only a non-empty response
     * increments it, so after an error or an empty page the same page number is asked for again.
     */
    private int mCommentPageNo, mReplyPageNo;
    private CommentBiz mCommentBiz;

    private SlidePagerCommon mSlidePagerCommon;
    private SparseArray<List<Comment>> mDataSources = new SparseArray<>();
    private TextView mCommentNoContentTv, mReplyNoContentTv;
    private SparseIntArray mMap;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.message_activity);
    }

    @Override
    public void findView() {
        // Both pages come from the same layout, so each page's no_content_tv and list_lv are
        // looked up on that page's own inflated root rather than on the activity.
        View messageView = LayoutInflater.from(this).inflate(R.layout.include_pulltorefresh_listview, null);
        mCommentNoContentTv = (TextView) messageView.findViewById(R.id.no_content_tv);
        mCommentListLv = (PullToRefreshListView) messageView.findViewById(R.id.list_lv);
        mCommentAdapter = new CommentListAdapter(this);
        mCommentAdapter.isShowAddress(true);
        mCommentListLv.setAdapter(mCommentAdapter);
        mCommentListLv.setOnItemClickListener(this);
        mCommentListLv.setOnRefreshListener(this);
        mCommentListLv.setOnLastItemVisibleListener(this);

        View replyView = LayoutInflater.from(this).inflate(R.layout.include_pulltorefresh_listview, null);
        mReplyNoContentTv = (TextView) replyView.findViewById(R.id.no_content_tv);
        mReplyListLv = (PullToRefreshListView) replyView.findViewById(R.id.list_lv);
        mReplyAdapter = new MessageReplyAdapter(this);
        mReplyListLv.setAdapter(mReplyAdapter);
        mReplyListLv.setOnItemClickListener(this);
        mReplyListLv.setOnRefreshListener(this);
        mReplyListLv.setOnLastItemVisibleListener(this);

        mSlidePagerCommon = new SlidePagerCommon(this);
        mSlidePagerCommon.addSlideRadioId((RadioGroup) findViewById(R.id.radio_group),
                R.id.comment_rb, R.id.reply_cb);
        mSlidePagerCommon.addCursor((ImageView) findViewById(R.id.cursor_iv));
        // The order of the views fixes the positions: messageView is position 0 (MESSAGE) and
        // replyView is position 1 (REPLY).
        mSlidePagerCommon.buildViewPager((ViewPager) findViewById(R.id.viewPage), messageView, replyView);
        mSlidePagerCommon.setOnPageChangeListener(this);
    }

    @Override
    public void initialize() {
        mCommentBiz = new CommentBiz();
        mCommentBiz.setLoadingActivity(getClass());
        mCommentBiz.setListener(this);
        mMap = new SparseIntArray();
        mMap.put(MESSAGE, 1);
        mMap.put(REPLY, 1);
        mDataSources.append(MESSAGE, new ArrayList<Comment>());
        mDataSources.append(REPLY, new ArrayList<Comment>());
        // Starts the first load by putting the comment list into its refreshing state, which leads
        // to onRefresh for the tab that is selected at start.
        mCommentListLv.setRefreshing(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both lists share this listener, so the tab comes from the pager selection and not from
        // refreshView.
        switch (mSlidePagerCommon.getCurrentSelectId()) {
            case MESSAGE:
                mCommentPageNo = 1;
                if (!CollectionUtil.isEmpty(mDataSources.get(MESSAGE)))
                    mDataSources.get(MESSAGE).clear();
                // The request code has to be set right before the call, because onResponse uses it
                // to decide which tab the result belongs to.
                mCommentBiz.addRequestCode(MESSAGE);
                mCommentBiz.myremarks(mCommentPageNo, 10);
                break;
            case REPLY:
                mReplyPageNo = 1;
                if (!CollectionUtil.isEmpty(mDataSources.get(REPLY)))
                    mDataSources.get(REPLY).clear();
                mCommentBiz.addRequestCode(REPLY);
                mCommentBiz.myreplyremarks(mReplyPageNo, 10);
                break;
        }
    }

    @Override
    public void onLastItemVisible() {
        // the page number is already advanced when a non-empty page arrives
        switch (mSlidePagerCommon.getCurrentSelectId()) {
            case MESSAGE:
                mCommentBiz.addRequestCode(MESSAGE);
                mCommentBiz.myremarks(mCommentPageNo, 10);
                break;
            case REPLY:
                mCommentBiz.addRequestCode(REPLY);
                mCommentBiz.myreplyremarks(mReplyPageNo, 10);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both adapters are read as holding Comment items, so a click on either tab opens the same
        // detail screen with that item.
        Comment item = (Comment) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra:comment", item);
        startIntent(CommentDetailActivity.class, bundle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A tab loads on selection only while its list is empty, either on its first visit or
        // after only empty results; a tab that has data keeps it until pulled down.
        if (CollectionUtil.isEmpty(mDataSources.get(position))) {
            switch (position) {
                case MESSAGE:
                    mCommentListLv.setRefreshing();
                    break;
                case REPLY:
                    mReplyListLv.setRefreshing();
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResponse(Request request, Response response) {
        // Both indicators are stopped, because this single handler serves both tabs and the
        // response does not say which list was refreshing.
        mCommentListLv.onRefreshComplete();
        mReplyListLv.onRefreshComplete();
        // On an error the toast is shown and the lists and page numbers stay unchanged.
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof Comment[]) {
                List<Comment> list = Arrays.asList((Comment[]) response.targetData);
                switch (request.requestCode) {
                    case MESSAGE:
                        // An empty page detaches end-of-list paging, and a non-empty one
                        // re-attaches it. For example, after pages 1 and 2 with ten items each the
                        // counter is 3; an empty page 3 stops paging and leaves the counter at 3
                        // until the next refresh.
                        if (CollectionUtil.isEmpty(list)) {
                            mCommentListLv.setOnLastItemVisibleListener(null);
                        } else {
                            mCommentPageNo += 1;
                            mDataSources.get(MESSAGE).addAll(list);
                            mCommentListLv.setOnLastItemVisibleListener(this);
                        }
                        // The empty-state label depends on the whole accumulated list, not on the
                        // page that just arrived.
                        if (CollectionUtil.isEmpty(mDataSources.get(MESSAGE)))
                            mCommentNoContentTv.setVisibility(View.VISIBLE);
                        else
                            mCommentNoContentTv.setVisibility(View.INVISIBLE);
                        mCommentAdapter.setDataSource(mDataSources.get(MESSAGE));
                        break;
                    case REPLY:
                        if (CollectionUtil.isEmpty(list)) {
                            mReplyListLv.setOnLastItemVisibleListener(null);
                        } else {
                            mReplyPageNo += 1;
                            mDataSources.get(REPLY).addAll(list);
                            mReplyListLv.setOnLastItemVisibleListener(this);
                        }
                        if (CollectionUtil.isEmpty(mDataSources.get(REPLY)))
                            mReplyNoContentTv.setVisibility(View.VISIBLE);
                        else
                            mReplyNoContentTv.setVisibility(View.INVISIBLE);
                        mReplyAdapter.setDataSource(mDataSources.get(REPLY));
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
                // Forwards this activity's incoming extras unchanged to CommentActivity.
                startIntent(CommentActivity.class, getIntent().getExtras());
                break;
        }
    }

}
