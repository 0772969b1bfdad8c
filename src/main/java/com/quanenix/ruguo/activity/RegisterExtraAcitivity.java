/*
 * Completes a new account by letting the user pick and crop an avatar and confirm a nickname. On
 * submit, the cropped image is uploaded if there is one. The upload result, a reused earlier
 * result, or an empty UploadList when no image was chosen then goes through onResponse, which
 * fills in the user's portrait and nickname and calls updateUserInfo. A String response to that
 * update ends the flow: it broadcasts, opens MainActivity and finishes.
 */
package com.quanenix.ruguo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.croper.CropImage;
import com.quanenix.lib.croper.CropImageView;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.ClearEditText;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.UploadList;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UploadBiz;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.common.ImageSelectCommon;

/**
 * @Description: 完善个人信息
 */
public class RegisterExtraAcitivity extends BaseActivity implements View.OnClickListener, OnHttpListener {

    private ImageView mAvatarIv;
    private ClearEditText mNicknameEt;
    /**
     * Cached upload result. It is reused when submit is pressed again, so an image that was
     * already uploaded is not sent twice, and a new crop clears it.
     */
    private UploadList mUpload;
    private UploadBiz mUploadBiz;
    private UserBiz mUserBiz;
    private User mUser;
    /**
     * mFilePath is the local path of the latest cropped image; while it is empty, no avatar is
     * uploaded.
     */
    private String mNickName, mFilePath;

    private DisplayImageOptions mDisplayImageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.register_extra_activity);
    }

    @Override
    public void findView() {
        mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);
        mAvatarIv.setOnClickListener(this);
        mNicknameEt = (ClearEditText) findViewById(R.id.name_et);
        TextView protocolAgreeTv = (TextView) findViewById(R.id.protocol_agree_tv);
        protocolAgreeTv.setText(Html.fromHtml(getString(R.string.protocol_agree)));
        protocolAgreeTv.setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        // The User handed over by the registration screen. onResponse writes portrait and nickname
        // into it, so it must be present.
        mUser = getIntent().getParcelableExtra("extra:user");
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.default_avatar_ic)
                .showImageOnLoading(R.mipmap.default_avatar_ic)
                .showImageForEmptyUri(R.mipmap.default_avatar_ic).build();
        // The default nickname is the localized prefix plus four random characters from this
        // 36-character table. Math.random()*36 lies in [0, 36) and truncates to an index from 0 to
        // 35; for example, 0.5 gives 18, which is 's'.
        String table = "abcdefghijklmnopqrstuvwxyz0123456789";
        String str = getString(R.string.new_nickname);
        char a = table.charAt((int) (Math.random() * 36));
        char b = table.charAt((int) (Math.random() * 36));
        char c = table.charAt((int) (Math.random() * 36));
        char d = table.charAt((int) (Math.random() * 36));
        mNicknameEt.setText(str + a + b + c + d);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_iv:
                ImageSelectCommon.showDialog(this);
                break;
            case R.id.next_btn:
                mNickName = mNicknameEt.getText().toString().trim();
                if (TextUtils.isEmpty(mNickName)) {
                    ToastUtil.show(this, R.string.login_account_hint);
                } else if (mNickName.length() < 2 || mNickName.length() > 10) {
                    ToastUtil.show(this, R.string.register_right_nickname);
                } else {
                    // There are three paths: reuse a cached upload, upload a new crop, or go on
                    // without an image.
                    if (mUpload == null) {
                        if (mUploadBiz == null) {
                            mUploadBiz = new UploadBiz();
                            mUploadBiz.setListener(this);
                        }
                        if (!TextUtils.isEmpty(mFilePath)) {
                            mUploadBiz.upload(mFilePath);
                        } else {
                            // With no image chosen, an empty UploadList is passed to onResponse as
                            // if the upload had returned it, so the nickname update runs through
                            // the same code and the portrait keeps its current value.
                            onResponse(null, Response.createInstance(new UploadList()));
                        }
                    } else {
                        onResponse(null, Response.createInstance(mUpload));
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // image picked: open the cropper
                case ImageSelectCommon.REQUEST_CAMERA:
                case ImageSelectCommon.REQUEST_ALBUM:
                    Uri imageUri = CropImage.getPickImageResultUri(this, data);
                    // The crop is square (1:1) with a minimum and requested size of 120×120; its
                    // result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE below.
                    CropImage.activity(imageUri).setAutoZoomEnabled(true).setFixAspectRatio(true).setMinCropResultSize(120, 120).setAspectRatio(1, 1).setRequestedSize(120, 120).setGuidelines(CropImageView.Guidelines.ON_TOUCH).start(this);
                    break;
                // cropping finished: show the new avatar
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    mFilePath = result.getUri().getPath();
                    // A new image is uploaded on the next submit, not the kept result.
                    mUpload = null;
                    ImageLoader.getInstance().displayImage(result.getUri().toString(), mAvatarIv, mDisplayImageOptions);
                    break;
            }
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof UploadList) {
                // Cached before the update call, so if the update fails, the next submit skips the
                // upload.
                mUpload = (UploadList) response.targetData;
                if (mUserBiz == null) {
                    mUserBiz = new UserBiz();
                    mUserBiz.setListener(this);
                }
                if (!CollectionUtil.isEmpty(mUpload.items)) {
                    // Only the first uploaded item's httppath becomes the portrait.
                    mUser.portrait = mUpload.items.get(0).httppath;
                }
                mUser.nickname = mNickName;
                // The in-app user is updated before the server confirms, and set again once the
                // update succeeds.
                App.getInstance().setUser(mUser);
                mUserBiz.updateUserInfo(mUser.portrait, mNickName);
            } else if (response.targetData instanceof String) {
                App.getInstance().setUser(mUser);
                sendBroadcast(1);
                startIntent(MainActivity.class);
                finish();
            }
        }
    }

}
