/*
 * Shows one comment passed in the intent and a paged list of its replies, and lets a signed-in
 * user reply or toggle praise. The comment fills a list header with avatar, rating, text, up to
 * nine thumbnails and counts. Replies arrive through pull-to-refresh and scrolling to the last
 * item, 10 per page, and accumulate in mList. initialize pushes the passed comment through
 * onResponse, so its replies load the same way as fetched pages. Replies and praise update the
 * screen at once before the request is sent, and every response is sorted in onResponse by the
 * type of targetData.
 */
package com.quanenix.ruguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.AppUtil;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.CommentDetailAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.bean.Evalution;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.CommentBiz;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 点评详情
 *
 */
public class CommentDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
	OnHttpListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private CommentBiz mCommentBiz;
	
	private Comment mComment;
	/**
	 * Assigned on every list tap, even when the tap is then ignored. The submit button reads it to
	 * decide whether to reply to the comment or to this reply.
	 */
	private Evalution mEvalution;
	
	/**
	 * Reset to 1 on refresh and incremented after each non-empty page, so it names the next page
	 * to load.
	 */
	private int mPageNo;
	
	private TextView mTitleTv;
	private PullToRefreshListView mListLv;
	private TextView mNoContentTv;
	
	private EditText mContentEt;
	
	private CircleImageView mAvatarIv;
	private TextView mNicknameTv;
	private TextView mTimeTv;
	private RatingBar mRatingBar;
	private TextView mContentTv;
	private ImageView mThumbnailIv;
	private ImageView mThumbnail2Iv;
	private ImageView mThumbnail3Iv;
	private ImageView mThumbnail4Iv;
	private ImageView mThumbnail5Iv;
	private ImageView mThumbnail6Iv;
	private ImageView mThumbnail7Iv;
	private ImageView mThumbnail8Iv;
	private ImageView mThumbnail9Iv;
	private TableLayout mImgTl;
	
	private TextView mMessageCountTv;
	private TextView mGoodCountTv;
	
	private CommentDetailAdapter mAdapter;
	
	/**
	 * Formats the time shown on a reply added locally, before the server has it.
	 */
	private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	/**
	 * Collects every loaded page, and the adapter is handed the whole list after each response.
	 */
	private ArrayList<Evalution> mList = new ArrayList<Evalution>();
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.comment_detail_activity);
	}

	@Override
	public void findView() {
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mListLv = (PullToRefreshListView)findViewById(R.id.list_lv);
		View viewHeader = LayoutInflater.from(this).inflate(R.layout.comment_detail_header, null);
		mListLv.getRefreshableView().addHeaderView(viewHeader);
		mAvatarIv = (CircleImageView)viewHeader.findViewById(R.id.avatar_iv);
		mNicknameTv = (TextView)viewHeader.findViewById(R.id.nickname_tv);
		mTimeTv = (TextView)viewHeader.findViewById(R.id.time_tv);
		mRatingBar = (RatingBar)viewHeader.findViewById(R.id.rating_rb);
		mContentTv = (TextView)viewHeader.findViewById(R.id.content_tv);
		mThumbnailIv = (ImageView)viewHeader.findViewById(R.id.thumbnail_iv);
		mThumbnail2Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail2_iv);
		mThumbnail3Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail3_iv);
		mThumbnail4Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail4_iv);
		mThumbnail5Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail5_iv);
		mThumbnail6Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail6_iv);
		mThumbnail7Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail7_iv);
		mThumbnail8Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail8_iv);
		mThumbnail9Iv = (ImageView)viewHeader.findViewById(R.id.thumbnail9_iv);
		mImgTl = (TableLayout)viewHeader.findViewById(R.id.img_tl);
		mMessageCountTv = (TextView)viewHeader.findViewById(R.id.message_count_tv);
		mMessageCountTv.setOnClickListener(this);
		mGoodCountTv = (TextView)viewHeader.findViewById(R.id.good_count_tv);
		mGoodCountTv.setOnClickListener(this);
		mAdapter = new CommentDetailAdapter(this);
		mListLv.setAdapter(mAdapter);
		mListLv.setOnRefreshListener(this);
		mListLv.setOnLastItemVisibleListener(this);
		mListLv.setOnItemClickListener(this);
		
		mNoContentTv = (TextView)findViewById(R.id.no_content_tv);
		mContentEt = (EditText)findViewById(R.id.content_et);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}
	
	@Override
	public void initialize() {
		// initComment dereferences this extra, so the screen needs it.
		mComment = getIntent().getParcelableExtra("extra:comment");
		initComment();
		if(mComment.viewspotname != null) {
			mTitleTv.setText(mComment.viewspotname);
		}
		mCommentBiz = new CommentBiz();
		mCommentBiz.setLoadingActivity(getClass());
		mCommentBiz.setListener(this);
		
		mListLv.setRefreshing(false);
		// Feeds the intent's comment into onResponse as if it were a fetched page. Its replies
		// fill mList, and mPageNo advances if there were any.
		onResponse(null, Response.createInstance(mComment));
	}
	
	/**
	 * 初始化状态评论中的信息
	 */
	private void initComment() {
		DisplayImageOptions displayAvatarImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_launcher)
		.showImageOnFail(R.mipmap.ic_launcher)
		.showImageOnLoading(R.mipmap.ic_launcher)
		.build();
		
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.color.city_grounp_bg)
		.showImageOnFail(R.color.city_grounp_bg)
		.showImageOnLoading(R.color.city_grounp_bg)
		.build();
		
		ImageLoader.getInstance().displayImage(mComment.portrait, mAvatarIv,displayAvatarImageOptions);
		mNicknameTv.setText(mComment.nickname);
		mTimeTv.setText(mComment.createtime);
		mRatingBar.setRating(mComment.mark);
		mContentTv.setText(mComment.content);
		
		// A comment without images hides the whole thumbnail table.
		if (CollectionUtil.isEmpty(mComment.images)) {
			mImgTl.setVisibility(View.GONE);
		} else {
			mImgTl.setVisibility(View.VISIBLE);
			ImageView[] imgViews = { mThumbnailIv, mThumbnail2Iv, mThumbnail3Iv,
					mThumbnail4Iv, mThumbnail5Iv, mThumbnail6Iv, mThumbnail7Iv, 
					mThumbnail8Iv, mThumbnail9Iv };
			int size = mComment.images.size();
			int lenght = imgViews.length;
			// Cells below the image count are shown and the rest hidden. A null path becomes "",
			// which keeps its cell visible with the loader's placeholder. For example, 4 images
			// show cells 0–3 and hide 4–8, and any image past the ninth is not shown.
			for (int i = 0; i < lenght; i++) {
				String thumbnail = null;
				if (i < size) {
					thumbnail = mComment.images.get(i).path;
					if (thumbnail == null) { 
						thumbnail = ""; 
					}
				}
				if (thumbnail != null) {
					imgViews[i].setVisibility(View.VISIBLE);
					// imageClickListener reads the URL back from this tag.
					imgViews[i].setTag(thumbnail);
					imgViews[i].setOnClickListener(imageClickListener);
					ImageLoader.getInstance().displayImage(thumbnail, imgViews[i],displayImageOptions);
				} else {
					imgViews[i].setVisibility(View.GONE);
				}
			}
		}
		
		mMessageCountTv.setText(String.valueOf(mComment.replynum));
		mGoodCountTv.setText(String.valueOf(mComment.goodnum));
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.submit_btn:
			if(!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
    		} else {
    			// Trimmed text is checked, so a reply of only spaces is rejected.
    			String content = mContentEt.getText().toString().trim();
    			if(TextUtils.isEmpty(content)) {
    				ToastUtil.show(this, R.string.write_comment_remind);
    				return;
    			}
    			mContentEt.setText("");
    			AppUtil.hideSoftInput(mContentEt);
				
    			User user = App.getInstance().getLoginUser();
				
				// The reply is shown in the list and counted at once, without waiting for the
				// server.
				Evalution e = new Evalution();
				e.portrait = user.portrait;
				e.nickname = user.nickname;
				e.time = SDF.format(new Date());
				e.content = content;
				mAdapter.addItem(e);
				mComment.replynum++;
				mMessageCountTv.setText(String.valueOf(mComment.replynum));
				
				// With no tapped reply, the reply goes to the comment itself with a null parent
				// id. Otherwise it goes under the tapped reply's id.
				if(mEvalution == null) {
					mCommentBiz.replyRemark(mComment.remarkid, content, null);
				} else {
					mCommentBiz.replyRemark(mComment.remarkid, content, mEvalution.evalutionid);
				}
    		}
			break;
		case R.id.message_count_tv:
			AppUtil.showSoftInput(mContentEt);
			break;
		case R.id.good_count_tv:
			if(!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
    		} else {
    			// Praise flips between 0 and 1 and goodnum moves locally, with a floor of 0. The
    			// same supportOrCancel call is sent in both directions.
    			if(mComment.praise == 0) {
    				mComment.praise = 1;
    				mComment.goodnum++;
    			} else {
    				mComment.praise = 0;
                    mComment.goodnum--;
                    if(mComment.goodnum < 0) {
                        mComment.goodnum = 0;
                    }
    			}
    			mGoodCountTv.setText(String.valueOf(mComment.goodnum));
    			mCommentBiz.supportOrCancel(mComment.remarkid);
    		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mEvalution = (Evalution)parent.getItemAtPosition(position);
		// Only items with a reply id react, and login is required. Tapping one's own reply opens
		// no input, though mEvalution is still set.
		if(mEvalution != null && !TextUtils.isEmpty(mEvalution.evalutionid)) {
			if(!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else if(!App.getInstance().getLoginUserId().equals(mEvalution.userid)) {
				mContentEt.setHint(getString(R.string.comment_reply, mEvalution.nickname));
				AppUtil.showSoftInput(mContentEt);
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mPageNo = 1;
		// Clearing first makes a refresh replace the list rather than append to it.
		if(!CollectionUtil.isEmpty(mList)) {
			mList.clear();
		}
		mCommentBiz.remarkInfo(mComment.remarkid, mPageNo, 10);
	}

	@Override
	public void onLastItemVisible() {
		// Requests whatever page mPageNo names, so a repeated trigger after an empty page is
		// prevented by detaching this listener in onResponse.
		mCommentBiz.remarkInfo(mComment.remarkid, mPageNo, 10);
	}
	
	@Override
	public void onResponse(Request request, Response response) {
		// Ends the refresh indicator on every response, including errors and reply or praise
		// results.
		mListLv.onRefreshComplete();
		if(response.responseCode != 200) {
			ToastUtil.show(this, response.error);
		} else if(response.targetData instanceof Comment) {
			List<Evalution> list = ((Comment)response.targetData).evalutions;
			// An empty page detaches the last-item listener so scrolling stops fetching, and a
			// non-empty page attaches it again. After two full pages mList holds 20 replies and
			// mPageNo has moved on by two.
			if(CollectionUtil.isEmpty(list)) {
				mListLv.setOnLastItemVisibleListener(null);
			} else {
				mPageNo++;
				mList.addAll(list);
				mListLv.setOnLastItemVisibleListener(this);
			}
			mAdapter.setDataSource(mList);
		} else if(response.targetData instanceof String) {
			ToastUtil.show(this, R.string.write_comment_succ);
		}
	}
	
	/**
	 * Opens the image viewer with the URL stored in the tapped thumbnail's tag by initComment.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	String thumbnail = v.getTag().toString();
        	Intent intent = new Intent(CommentDetailActivity.this, ImageViewActivity.class);
        	intent.putExtra("extra:url", thumbnail);
        	startActivity(intent);
        }
    };
	
}
