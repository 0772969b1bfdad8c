/*
 * Lets a signed-in user rate and write a comment on a route's view spot or a restaurant, with
 * optional square photos. Photos come from camera or album, pass through a cropper and are
 * appended to the grid adapter. Submitting either posts the comment at once or first uploads the
 * photos. When photos are uploaded, the UploadList response triggers the actual post with the
 * returned uploads, and mComment carries the text between the two steps. Both biz objects report
 * to onResponse, which tells results apart by the type of targetData.
 */
package com.quanenix.ruguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.croper.CropImage;
import com.quanenix.lib.croper.CropImageView;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.pulltorefresh.GridViewWithHeaderAndFooter;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.CommentAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.Comment;
import com.quanenix.ruguo.bean.Img;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.bean.Upload;
import com.quanenix.ruguo.bean.UploadList;
import com.quanenix.ruguo.biz.CommentBiz;
import com.quanenix.ruguo.biz.UploadBiz;
import com.quanenix.ruguo.common.ImageSelectCommon;

import java.util.List;

/**
 * 点评
 *
 */
public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnHttpListener {

	private GridViewWithHeaderAndFooter mGridView;
	private CommentAdapter mAdapter;
	
	private CommentBiz mCommentBiz;
	private UploadBiz mUploadBiz;
	
	private Route mRoute;
	private Restaurant mRestaurant;
	/**
	 * Built on submit and kept until the upload response arrives, so doComment can send it with
	 * the uploaded images.
	 */
	private Comment mComment;
	
	private TextView mRemindTv;
	private RatingBar mRatingBar;
	private EditText mContentEt;
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.comment_activity);
	}

	@Override
	public void findView() {
		mGridView = (GridViewWithHeaderAndFooter)findViewById(R.id.grid_view);
		// The header holds the rating and text inputs, so those views are looked up through
		// viewHeader below.
		View viewHeader = LayoutInflater.from(this).inflate(R.layout.comment_header, null);
		mGridView.addHeaderView(viewHeader);
		mAdapter = new CommentAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		
		mRemindTv = (TextView)viewHeader.findViewById(R.id.remind_tv);
		mRatingBar = (RatingBar)viewHeader.findViewById(R.id.rating_rb);
		mContentEt = (EditText)viewHeader.findViewById(R.id.content_et);
		findViewById(R.id.write_ll).setOnClickListener(this);
	}

	@Override
	public void initialize() {
		mRoute = getIntent().getParcelableExtra("extra:route");
		// Without a route extra the screen targets a restaurant and changes the prompt. doComment
		// checks mRoute first and falls back to mRestaurant.
		if(mRoute == null) {
			mRestaurant = getIntent().getParcelableExtra("extra:restaurant");
			mRemindTv.setText(getString(R.string.comment_title_remind_restaurant));
		}
		
		mCommentBiz = new CommentBiz();
		mCommentBiz.setLoadingActivity(getClass());
		mCommentBiz.setListener(this);
		
		mUploadBiz = new UploadBiz();
		mUploadBiz.setLoadingActivity(getClass());
		mUploadBiz.setListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			// 选图后进入裁剪，裁剪完成后加入图片列表
			if(requestCode == ImageSelectCommon.REQUEST_CAMERA || requestCode == ImageSelectCommon.REQUEST_ALBUM) {
				Uri imageUri = CropImage.getPickImageResultUri(this, data);
				// Crops to a 1:1 square of at least 120x120 pixels and requests a 400x400 result.
				CropImage.activity(imageUri)
    	            .setAutoZoomEnabled(true)
    	            .setFixAspectRatio(true)
    	            .setMinCropResultSize(120, 120)
    	            .setAspectRatio(1,1)
    	            .setRequestedSize(400, 400)
    	            .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
    	            .start(this);
			} else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
				// The cropped file's path becomes a new Img appended to the grid.
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				Img img = new Img();
				img.path = result.getUri().getPath();
				mAdapter.addItem(img);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.write_ll:
			if(!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
    		} else {
    			mComment = new Comment();
				mComment.mark = mRatingBar.getRating();
				mComment.content = mContentEt.getText().toString();
				List<Img> imgs = mAdapter.getDataSource();
				// Text is checked before any upload, so an empty comment never sends images.
				if(TextUtils.isEmpty(mComment.content)) {
					ToastUtil.show(this, R.string.comment_content_remind);
					return;
				}
				
				// With images, the upload runs first and the comment is posted later from
				// onResponse.
				if(!CollectionUtil.isEmpty(imgs)) {
					mUploadBiz.upload(imgs);
					return;
				}
				doComment(mComment, null);
    		}
			break;
		}
	}

	private void doComment(Comment c, List<Upload> list) {
		if(mRoute != null) {
			mCommentBiz.remarkViewspot(mRoute.viewspotid, c.mark, c.content, list);
		} else {
			mCommentBiz.remarkRestaurant(mRestaurant.restaurantid, c.mark, c.content, list);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a null item in the last grid position opens the picker, so taps on chosen photos do
		// nothing.
		if(position == mAdapter.getCount()-1 && mAdapter.getItem(position) == null) {
			ImageSelectCommon.showDialog(this);
		} 
	}
	
	@Override
	public void onResponse(Request request, Response response) {
		if(response.isResponseFail()) {
			ToastUtil.show(this, response.error);
		} else if(response.targetData instanceof UploadList) {
			// An UploadList means the photos are stored, so the earlier-built mComment is posted
			// with those uploads.
			List<Upload> list = ((UploadList)response.targetData).items;
			doComment(mComment, list);
		} else if(response.targetData instanceof String) {
			ToastUtil.show(this, R.string.write_comment_succ);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
}
