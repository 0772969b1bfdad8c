/*
 * Edits the logged-in user's nickname and avatar. Every reply comes through one onResponse, which
 * tells replies apart by payload type: a User fills the form, an UploadList sends the profile
 * update, and a String marks the update as done. A save therefore runs as image pick, crop,
 * upload, profile update, then finish. The upload is skipped when no image was picked or an
 * earlier upload already finished. mUser is edited in place and published to App again after each
 * change.
 */
package com.quanenix.ruguo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.croper.CropImage;
import com.quanenix.lib.croper.CropImageView;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.AppUtil;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.UploadList;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UploadBiz;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.common.ImageSelectCommon;

/** 个人信息
 */
public class UserInfoActivity extends BaseActivity
    implements View.OnClickListener, OnHttpListener {
    private CircleImageView mAvatarIv;
    private EditText mNameEt;

    private DisplayImageOptions mDisplayImageOptions;
    private String mFilePath;
    private User mUser;
    private String mNickName;
    private UploadBiz mUploadBiz;
    private UploadList mUpload;
    private UserBiz mUserBiz;

    public UserInfoActivity() {
        // Read at construction, so mUser is the user instance App held when the activity was
        // created, and onResponse writes into it.
        mUser = App.getInstance().getLoginUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.user_info_activity);
    }

    @Override
    public void findView() {
        mAvatarIv = (CircleImageView) findViewById(R.id.avatar_iv);
        mAvatarIv.setOnClickListener(this);
        mNameEt = (EditText) findViewById(R.id.name_et);

        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        // The default avatar is shown while loading, on failure and for an empty portrait URL.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_avatar_ic)
            .showImageOnFail(R.mipmap.default_avatar_ic)
            .showImageForEmptyUri(R.mipmap.default_avatar_ic)
            .build();
        mUserBiz = new UserBiz();
        mUserBiz.setLoadingActivity(getClass());
        mUserBiz.setListener(this);
        mUserBiz.isShowLoading(false);
        // Fresh user info is fetched in the background without a loading dialog, while the next
        // line fills the form at once from the cached login user.
        mUserBiz.getUserInfo();
        onResponse(null, Response.createInstance(App.getInstance().getLoginUser()));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_iv:
                ImageSelectCommon.showDialog(this);
                break;

            case R.id.save_btn:
                // The nickname must be 2 to 10 characters after trimming. For example, "  a "
                // trims to "a" and is refused with the nickname message.
                mNickName = mNameEt.getText().toString().trim();

                if (TextUtils.isEmpty(mNickName)) {
                    ToastUtil.show(this, R.string.login_account_hint);
                } else if (mNickName.length() < 2 || mNickName.length() > 10) {
                    ToastUtil.show(this, R.string.register_right_nickname);
                } else {
                    // A finished upload is kept in mUpload until a new image is cropped, so a
                    // repeated save does not upload it again. With no picked image, an empty
                    // UploadList goes through the same update path and the portrait is left as it was.
                    if (mUpload == null) {
                        if (mUploadBiz == null) {
                            mUploadBiz = new UploadBiz();
                            mUploadBiz.setListener(this);
                        }
                        if (!TextUtils.isEmpty(mFilePath)) {
                            mUploadBiz.upload(mFilePath);
                        } else {
                            onResponse(null, Response.createInstance(new UploadList()));
                        }
                    } else {
                        onResponse(null, Response.createInstance(mUpload));
                    }
                }
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ImageSelectCommon.REQUEST_CAMERA
                || requestCode == ImageSelectCommon.REQUEST_ALBUM) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);
                // Crops the picked image to a fixed 1:1 square, at least 120×120 and requested at
                // 120×120, before it is used as the avatar.
                CropImage.activity(imageUri).setAutoZoomEnabled(true)
                    .setFixAspectRatio(true)
                    .setMinCropResultSize(120, 120)
                    .setAspectRatio(1, 1)
                    .setRequestedSize(120, 120)
                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                    .start(this);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Only the local path is kept here. The avatar shows the cropped file now, but the
                // server gets it only when the next save uploads it.
                mFilePath = result.getUri().getPath();
                // A new image is uploaded on the next save, not the kept result.
                mUpload = null;
                ImageLoader.getInstance()
                    .displayImage(result.getUri().toString(), mAvatarIv, mDisplayImageOptions);
            }
        }
    }

    @Override public void onResponse(Request request, Response response) {
        // A non-200 reply from any request only shows its error text, and the form and mUpload
        // stay as they were.
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            // A User comes from getUserInfo or from the cached user in initialize. The form is
            // refilled with the cursor at the end of the name. When the object is not mUser
            // itself, its portrait and nickname are copied into mUser, which is published again
            // and announced with broadcast 3.
            if (response.targetData instanceof User) {
                User user = (User) response.targetData;
                mNameEt.setText(user.nickname);
                AppUtil.moveSelectionToEnd(mNameEt);
                ImageLoader.getInstance()
                    .displayImage(user.portrait, mAvatarIv, mDisplayImageOptions);
                if (user != mUser) {
                    mUser.portrait = user.portrait;
                    mUser.nickname = user.nickname;
                    App.getInstance().setUser(mUser);
                    sendBroadcast(3);
                }
            } else if (response.targetData instanceof UploadList) {
                mUpload = (UploadList) response.targetData;
                if (mUserBiz == null) {
                    mUserBiz = new UserBiz();
                    mUserBiz.setListener(this);
                }
                if (!CollectionUtil.isEmpty(mUpload.items)) {
                    mUser.portrait = mUpload.items.get(0).httppath;
                }
                mUser.nickname = mNickName;
                mUserBiz.updateUserInfo(mUser.portrait, mNickName);
            } else if (response.targetData instanceof String) {
                App.getInstance().setUser(mUser);
                sendBroadcast(1);
                ToastUtil.show(this, R.string.modify_succ);
                finish();
            }
        }
    }
}
