/*
 * Shows the logged-in user's footprints: a pull-to-refresh list of cities with the user's avatar
 * and nickname in its header. Broadcasts 1 and 3 redraw the header from App's login state, and
 * broadcast 1 also puts the list into refreshing; onRefresh asks UserBiz for the list. onResponse
 * ends the refresh and fills the list from the returned FootprintsInfo. Taps on the header go to
 * login or to user info, the share button shares the URL from the last FootprintsInfo, and a
 * tapped footprint opens FootprintsRouteActivity.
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
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshBase;
import com.quanenix.lib.widget.pulltorefresh.PullToRefreshListView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.FootprintsRouteActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.UserInfoActivity;
import com.quanenix.ruguo.adapter.FootprintsAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Footprints;
import com.quanenix.ruguo.bean.FootprintsInfo;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.common.ShareCommon;

import java.util.List;

public class FootprintsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, OnHttpListener, View.OnClickListener,
    AdapterView.OnItemClickListener {

  private PullToRefreshListView mListLv;
  private FootprintsAdapter mAdapter;
  private TextView mNoContentTv;
  /**
   * Shows the default avatar while an image loads, when it fails and when its address is empty;
   * setUserInfo uses it.
   */
  private DisplayImageOptions mDisplayImageOptions;

  private CircleImageView mAvatarIv;
  private TextView mNameTv;

  private UserBiz mUserBiz;

  /**
   * Last list response. It holds the share URL, so the share button does nothing until a response
   * has arrived.
   */
  private FootprintsInfo mFootprintsInfo;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag) {
    return inflater.inflate(R.layout.footprints_activity, container, false);
  }

  @Override public void findView() {
    findViewById(R.id.share_btn).setOnClickListener(this);

    mListLv = (PullToRefreshListView) findViewById(R.id.list_lv);

    View viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.main_footprints_header, null);
    mAvatarIv = (CircleImageView) viewHeader.findViewById(R.id.avatar_iv);
    mAvatarIv.setOnClickListener(this);

    mNameTv = (TextView) viewHeader.findViewById(R.id.nickname_tv);
    mNameTv.setOnClickListener(this);

    // The header goes on the inner ListView so that it scrolls with the rows.
    mListLv.getRefreshableView().addHeaderView(viewHeader);

    mAdapter = new FootprintsAdapter(getActivity());
    mListLv.setAdapter(mAdapter);
    mListLv.setOnRefreshListener(this);
    mListLv.setOnItemClickListener(this);

    mNoContentTv = (TextView) findViewById(R.id.no_content_tv);

  }

  @Override public void initialize() {

    mUserBiz = new UserBiz();
    // Loading progress for UserBiz requests is tied to MainActivity rather than to this fragment's
    // class.
    mUserBiz.setLoadingActivity(MainActivity.class);
    mUserBiz.setListener(this);

    mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_avatar_ic)
        .showImageOnFail(R.mipmap.default_avatar_ic)
        .showImageForEmptyUri(R.mipmap.default_avatar_ic)
        .build();

    // Reuses the broadcast 1 handling at start-up: fill the header and, if logged in, load the
    // list.
    onReceiveBroadcast(1, null);
  }

  @Override public void onReceiveBroadcast(int id, Bundle data) {
    switch (id) {
      case 1:
        setUserInfo();

        if (App.getInstance().isLogined()) {
          // Puts the list into its refreshing state; onResponse later ends it by calling
          // onRefreshComplete.
          mListLv.setRefreshing(false);
        }
        break;
      case 3:
        // Id 3 only redraws the header and does not reload the list.
        setUserInfo();
        break;
    }
  }

  private void setUserInfo() {
    if (!App.getInstance().isLogined()) {
      mNameTv.setText(getString(R.string.please_login));
      // The empty address makes the image loader show the default avatar through the empty-URI
      // option.
      ImageLoader.getInstance().displayImage("", mAvatarIv, mDisplayImageOptions);
    } else {
      User user = App.getInstance().getLoginUser();

      mNameTv.setText(user.nickname);
      ImageLoader.getInstance().displayImage(user.portrait, mAvatarIv, mDisplayImageOptions);
    }
  }

  @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    if (App.getInstance().isLogined()) {
      // The list is requested only for a logged-in user. Logged out, the no-content text stays
      // hidden and the refresh ends.
      mUserBiz.footprintList();
    } else {
      mNoContentTv.setVisibility(View.GONE);
      mListLv.onRefreshComplete();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.avatar_iv:
      case R.id.nickname_tv:
        if (!App.getInstance().isLogined()) {
          startIntent(LoginActivity.class);
        } else {
          startIntent(UserInfoActivity.class);
        }
        break;
      case R.id.share_btn:
        if (!App.getInstance().isLogined()) {
          startIntent(LoginActivity.class);
          break;
        }

        if (mFootprintsInfo != null) {
          // Shares the title and text from resources together with the page at shareurl; the last
          // argument is an empty string.
          new ShareCommon().showDialog(getActivity(), getString(R.string.share_weixin_title), getString(R.string.share_weixin_content), mFootprintsInfo.shareurl, "");
        }
        break;
    }

  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Header rows give null and are ignored.
    Footprints footprints = (Footprints) parent.getItemAtPosition(position);
    if (footprints != null) {
      City city = new City();
      city.cityid = footprints.cityid;
      city.name = footprints.name;
      city.image = footprints.image;
      city.lat = footprints.lat;
      city.lng = footprints.lng;

      Bundle bundle = new Bundle();
      // FootprintsRouteActivity gets a City built from the footprint's id, name, image and location.
      bundle.putParcelable("extra:city", city);
      startIntent(FootprintsRouteActivity.class, bundle);
    }
  }

  @Override public void onResponse(Request request, Response response) {
    // Ending the refresh before checking the code also stops the refresh on failed responses.
    mListLv.onRefreshComplete();
    if (response.responseCode != 200) {
      ToastUtil.show(getActivity(), response.error);
    } else {

      Object targetObject = response.targetData;
      if (targetObject instanceof FootprintsInfo) {
        mFootprintsInfo = (FootprintsInfo) targetObject;

        List<Footprints> list = mFootprintsInfo.footprints;
        mAdapter.setDataSource(list);
        // An empty or missing list shows the no-content text; otherwise the text is hidden.
        if (CollectionUtil.isEmpty(list)) {
          mNoContentTv.setVisibility(View.VISIBLE);
        } else {
          mNoContentTv.setVisibility(View.GONE);
        }
      }
    }
  }

}
