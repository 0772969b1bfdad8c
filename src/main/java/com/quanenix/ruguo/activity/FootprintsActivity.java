/*
 * Shows the logged-in user's footprints as a pull-to-refresh list, with a header row holding the
 * user's avatar and nickname. After findView has looked up the views, initialize fills the header
 * and starts a refresh. That refresh asks UserBiz for the footprint list, and the reply comes back
 * to onResponse. onResponse fills the adapter and keeps the FootprintsInfo that the share button
 * reads. Tapping a row builds a City from that footprint and opens FootprintsRouteActivity.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.adapter.FootprintsAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Footprints;
import com.quanenix.ruguo.bean.FootprintsInfo;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.common.ShareCommon;

import java.util.List;

/**
 * 足迹
 */
public class FootprintsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, OnHttpListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /** ListView */
    private PullToRefreshListView mListLv;
    /** ListView的adapter */
    private FootprintsAdapter mAdapter;
    /** 头部的头像 */
    private CircleImageView mAvatarIv;
    /** 名字*/
    private TextView mNameTv;
    /** 图片加载器所需要的参数 */
    private DisplayImageOptions mDisplayImageOptions;

    /** 请求数据实体类 */
    private UserBiz mUserBiz;
    /** 分享按钮 */
    private ImageView mShareBtn;
    /** 足迹分享 */
    private FootprintsInfo mFootprintsInfo;

    /** 没有内容提示文本 */
    private TextView mNoContentTv;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.footprints_activity);
    }

    @Override
    public void findView() {
        mShareBtn = (ImageView) findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);

        mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);

        // The header is added to the inner ListView, so it scrolls with the rows and shifts row
        // positions. addHeaderView(view) gives the header null item data, so onItemClick has to
        // check for null.
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.main_footprints_header, null);
        mAvatarIv = (CircleImageView) viewHeader.findViewById(R.id.avatar_iv);
        mAvatarIv.setOnClickListener(this);
        mNameTv = (TextView) viewHeader.findViewById(R.id.nickname_tv);
        mNameTv.setOnClickListener(this);
        mListLv.getRefreshableView().addHeaderView(viewHeader);

        mAdapter = new FootprintsAdapter(this);
        mListLv.setAdapter(mAdapter);
        mListLv.setOnRefreshListener(this);
        mListLv.setOnItemClickListener(this);

        mNoContentTv = (TextView) findViewById(R.id.no_content_tv);
    }

    @Override
    public void initialize() {
        // Registering this activity as the listener is what routes the footprint reply into
        // onResponse.
        mUserBiz = new UserBiz();
        mUserBiz.setLoadingActivity(MainActivity.class);
        mUserBiz.setListener(this);

        // One default avatar covers all three cases: while loading, on failure, and when the
        // portrait URL is empty.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_avatar_ic)
                .showImageOnFail(R.mipmap.default_avatar_ic)
                .showImageForEmptyUri(R.mipmap.default_avatar_ic)
                .build();


        // Header text and avatar are set once here from the cached login user, not from the
        // footprint reply.
        User user = App.getInstance().getLoginUser();
        mNameTv.setText(user.nickname);
        ImageLoader.getInstance().displayImage(user.portrait, mAvatarIv, mDisplayImageOptions);
        // Starting a refresh in code, without the scroll animation, calls onRefresh, so the list
        // loads as soon as the screen opens.
        mListLv.setRefreshing(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Footprints are requested only for a logged-in user. Otherwise the list is left as it is,
        // the empty hint is hidden and the refresh ends.
        if (App.getInstance().isLogined()) {
            mUserBiz.footprintList();
        } else {
            mNoContentTv.setVisibility(View.GONE);
            mListLv.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.avatar_iv:
            case R.id.nickname_tv:
                // The avatar and the nickname lead to the same place: login when signed out, user
                // info when signed in.
                if (!App.getInstance().isLogined()) {
                    startIntent(LoginActivity.class);
                } else {
                    startIntent(UserInfoActivity.class);
                }
                break;
            case R.id.share_btn:
                if (!App.getInstance().isLogined()) {
                    startIntent(LoginActivity.class);
                } else {
                    // mFootprintsInfo is set only by a successful footprint reply, so before the
                    // first load the share tap does nothing.
                    if (mFootprintsInfo != null) {
                        new ShareCommon().showDialog(this,
                                getString(R.string.share_weixin_title),
                                getString(R.string.share_weixin_content),
                                mFootprintsInfo.shareurl,
                                "");
                    }
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object object = parent.getItemAtPosition(position);
        if (object != null) {
            // A non-null item can only be a data row, because the header's item is null.
            Footprints footprints = (Footprints) object;
            // The id, name, image and location are copied into the City that the route screen reads.
            City city = new City();
            city.cityid = footprints.cityid;
            city.name = footprints.name;
            city.image = footprints.image;
            city.lat = footprints.lat;
            city.lng = footprints.lng;

            Bundle bundle = new Bundle();
            bundle.putParcelable("extra:city", city);
            startIntent(FootprintsRouteActivity.class, bundle);
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        // The refresh spinner stops before the response code is checked, so it also ends on
        // errors.
        mListLv.onRefreshComplete();

        if (response.responseCode == 200) {
            Object object = response.targetData;
            // Any other kind of successful payload is ignored, and the list and share data stay as
            // they were.
            if (object instanceof FootprintsInfo) {
                mFootprintsInfo = (FootprintsInfo) object;
                List<Footprints> data = mFootprintsInfo.footprints;
                mAdapter.setDataSource(data);

                // An empty or null footprint list shows the no-content hint, and a list with at
                // least one entry hides it.
                if (CollectionUtil.isEmpty(data)) {
                    mNoContentTv.setVisibility(View.VISIBLE);
                } else {
                    mNoContentTv.setVisibility(View.GONE);
                }
            }
        } else {
            ToastUtil.show(this, response.error);
        }
    }
}
