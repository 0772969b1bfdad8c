/*
 * Shows a city on a web map with markers for the city, its routes, an optional route or restaurant
 * passed in, and the device location, and fills a detail panel for the last tapped marker.
 * initialize reads the extras and builds the map, the route request and the location helper. Then
 * onMapInitialized requests the routes, starts locating and adds the first markers. Route markers
 * from the response use their list index as id, while a passed route or restaurant uses the hash
 * code of its id string; onMapMarkerClick maps each id back to its item. The navigation button
 * opens the last tapped marker's position in WebActivity.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airbnb.android.airmapview.AirMapInterface;
import com.airbnb.android.airmapview.AirMapMarker;
import com.airbnb.android.airmapview.AirMapView;
import com.airbnb.android.airmapview.GoogleChinaMapType;
import com.airbnb.android.airmapview.WebAirMapViewBuilder;
import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.airbnb.android.airmapview.listeners.OnMapMarkerClickListener;
import com.baidu.location.BDLocation;
import com.google.android.gms.maps.model.LatLng;
import com.quanenix.lib.activity.BaseFragmentActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.biz.RouteBiz;
import com.quanenix.ruguo.utils.LocationManagerUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class MapActivity extends BaseFragmentActivity implements LocationManagerUtil.LocationListener, OnMapInitializedListener, View.OnClickListener,
        OnHttpListener, OnMapMarkerClickListener {
    // Negative, so that no route's index (its marker id) equals them.
    private static final int ME_ID = -274;
    private static final int CITY_ID = -291;

    private LocationManagerUtil mLocationManagerUtil;
    private AirMapView mMapView;
    /**
     * mLastClickMarker is the position of the item in the panel and is used for navigation.
     * mCurrLocation is null until the first location fix arrives.
     */
    private LatLng mLastClickMarker, mCurrLocation;
    private DisplayImageOptions mDisplayImageOptions;

    private ImageView mThumbnailIv;
    private TextView mNameTv;
    private TextView mDescTv;
    private RatingBar mRatingRb;
    private RouteBiz mRouteBiz;

    private Restaurant mRestaurant;
    private Route mRoute;
    private City mCity;
    /**
     * The two %s slots take the latitude and longitude of mLastClickMarker in onClick.
     */
    public String NAVIGATION_URL = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q=%s,%s";

    /**
     * A route's position in this list is also its marker id.
     */
    private ArrayList<Route> mRouteList = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.map_activity);
    }

    @Override
    public void findView() {
        mMapView = (AirMapView) findViewById(R.id.map_mv);
        mMapView.setOnMarkerClickListener(this);
        mMapView.setOnMapInitializedListener(this);
        mThumbnailIv = (ImageView) findViewById(R.id.thumbnail_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mDescTv = (TextView) findViewById(R.id.desc_tv);
        mRatingRb = (RatingBar) findViewById(R.id.rating_rb);
        findViewById(R.id.location_iv).setOnClickListener(this);
        findViewById(R.id.navigation_iv).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, or without "extra:city", the app-wide city is used. A route extra is
        // read in preference to a restaurant extra, so at most one of them is set.
        if (bundle == null) {
            mCity = App.getInstance().getCity();
        } else {
            if (bundle.containsKey("extra:city"))
                mCity = bundle.getParcelable("extra:city");
            else
                mCity = App.getInstance().getCity();
            if (bundle.containsKey("extra:route"))
                mRoute = bundle.getParcelable("extra:route");
            else if (bundle.containsKey("extra:restaurant"))
                mRestaurant = bundle.getParcelable("extra:restaurant");
        }
        AirMapInterface airMapInterface = new WebAirMapViewBuilder().withOptions(new GoogleChinaMapType()).build();
        mMapView.initialize(getSupportFragmentManager(), airMapInterface);
        mRouteBiz = new RouteBiz();
        mRouteBiz.setLoadingActivity(getClass());
        mRouteBiz.setListener(this);
        // The same placeholder image is used for an empty uri, a failed load and a load in
        // progress.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.default_loading_bg)
                .showImageOnFail(R.mipmap.default_loading_bg).showImageOnLoading(R.mipmap.default_loading_bg).build();
        mLocationManagerUtil = new LocationManagerUtil(this);
        mLocationManagerUtil.setLocationListener(this);
    }

    @Override
    public void onMapInitialized() {
        // The route request is made only once the map exists, because its response adds markers to
        // the map.
        mRouteBiz.getRouteList(mCity.cityid, 1, 999);
        mLocationManagerUtil.start();
        // The city's coordinates are parsed with Double.valueOf, so a non-numeric string throws a
        // NumberFormatException here.
        LatLng cityLatLng = new LatLng(Double.valueOf(mCity.lat), Double.valueOf(mCity.lng));
        mMapView.addMarker(new AirMapMarker.Builder<>().id(CITY_ID).position(cityLatLng).title(mCity.name).iconId(R.mipmap.map_location_ic).build());
        if (mRoute != null) {
            LatLng routeLatLng = new LatLng(Double.valueOf(mRoute.lat), Double.valueOf(mRoute.lng));
            // The marker id is the hash code of viewspotid, the value onMapMarkerClick compares
            // against; the map centers on the route at zoom 13 and the panel starts on it.
            addMarker(mRoute.name, routeLatLng, mRoute.viewspotid.hashCode());
            mMapView.animateCenterZoom(routeLatLng, 13);
            setLastMarker(mRoute);
        } else if (mRestaurant != null) {
            LatLng restaurantLatLng = new LatLng(Double.valueOf(mRestaurant.lat), Double.valueOf(mRestaurant.lng));
            addMarker(mRestaurant.name, restaurantLatLng, mRestaurant.restaurantid.hashCode());
            mMapView.animateCenterZoom(restaurantLatLng, 13);
            setLastMarker(mRestaurant);
        } else {
            mMapView.animateCenterZoom(cityLatLng, 13);
            setLastMarker(mCity);
        }
        // Any exception from enabling the my-location layer is ignored, and the method ends
        // normally.
        try {
            mMapView.setMyLocationEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocationChanged(BDLocation location) {
        // The helper is released on the first callback, so only one fix is ever used; a null
        // location adds no marker.
        mLocationManagerUtil.release();
        if (location != null) {
            mCurrLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // This marker uses ME_ID, so tapping it leaves the panel unchanged.
            mMapView.addMarker(new AirMapMarker.Builder<>().id(ME_ID).position(mCurrLocation).title(getString(R.string.my_location))
                    .iconId(R.mipmap.map_location_ic).build());
        }
    }

    @Override
    protected void onDestroy() {
        // A fix that has not come yet is not waited for.
        mLocationManagerUtil.release();
        super.onDestroy();
    }

    private void addMarker(String name, LatLng latLng, int id) {
        mMapView.addMarker(new AirMapMarker.Builder<>().id(id).position(latLng).title(name).iconId(R.mipmap.map_location_ic).build());
    }

    @Override
    public void onMapMarkerClick(AirMapMarker<?> airMarker) {
        switch ((int) airMarker.getId()) {
            case CITY_ID:
                setLastMarker(mCity);
                break;
            case ME_ID:
                break;
            default:
                // The passed route is matched by hash code. If no restaurant was passed, any other
                // id is taken as an index into mRouteList. For example, with three routes loaded
                // the ids are 0, 1 and 2, and tapping id 1 shows mRouteList.get(1). If a
                // restaurant was passed, only its hash code matches, and other ids do nothing.
                if (mRoute != null && mRoute.viewspotid.hashCode() == airMarker.getId())
                    setLastMarker(mRoute);
                else if (mRestaurant == null) {
                    setLastMarker(mRouteList.get((int) airMarker.getId()));
                } else if (mRestaurant.restaurantid.hashCode() == airMarker.getId())
                    setLastMarker(mRestaurant);
                break;
        }
    }

    private void setLastMarker(City city) {
        // The position changes only when both coordinates are non-empty. Otherwise navigation
        // keeps the previous position, while the panel still shows this item.
        if (!TextUtils.isEmpty(city.lat) && !TextUtils.isEmpty(city.lng)) {
            mLastClickMarker = new LatLng(Double.valueOf(city.lat), Double.valueOf(city.lng));
        }
        ImageLoader.getInstance().displayImage(city.image, mThumbnailIv, mDisplayImageOptions);
        mNameTv.setText(city.name);
        mDescTv.setText(city.summary);
        // A city always shows five stars; routes and restaurants show their average cast to float.
        mRatingRb.setRating(5f);
    }

    private void setLastMarker(Route route) {
        if (!TextUtils.isEmpty(route.lat) && !TextUtils.isEmpty(route.lng)) {
            mLastClickMarker = new LatLng(Double.valueOf(route.lat), Double.valueOf(route.lng));
        }
        ImageLoader.getInstance().displayImage(route.image, mThumbnailIv, mDisplayImageOptions);
        mNameTv.setText(route.name);
        mDescTv.setText(route.summary);
        mRatingRb.setRating((float)route.average);
    }

    private void setLastMarker(Restaurant res) {
        if (!TextUtils.isEmpty(res.lat) && !TextUtils.isEmpty(res.lng)) {
            mLastClickMarker = new LatLng(Double.valueOf(res.lat), Double.valueOf(res.lng));
        }
        ImageLoader.getInstance().displayImage(res.image, mThumbnailIv, mDisplayImageOptions);
        mNameTv.setText(res.name);
        // For a restaurant, the description line shows its opening hours instead of a summary.
        mDescTv.setText(res.shophours);
        mRatingRb.setRating((float) res.average);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_iv:
                // Nothing happens until a marker position is known. For lat 30.5 and lng 114.3,
                // String.format fills the slots with "30.5" and "114.3".
                if (mLastClickMarker != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra:url", String.format(NAVIGATION_URL, mLastClickMarker.latitude, mLastClickMarker.longitude));
                    startIntent(WebActivity.class, bundle);
                }
                break;
            case R.id.location_iv:
                // The map recenters only after a location fix has arrived.
                if (mCurrLocation != null) {
                    mMapView.animateCenter(mCurrLocation);
                }
                break;
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        if (response.isResponseOK() && response.targetData instanceof Route[]) {
            // Routes are appended to mRouteList, and a marker is added for each entry with its
            // index i as the id.
            mRouteList.addAll(Arrays.asList(response.cast(Route[].class)));
            if (!CollectionUtil.isEmpty(mRouteList)) {
                for (int i = 0; i < mRouteList.size(); i++) {
                    Route route = mRouteList.get(i);
                    // The passed route already has a marker keyed by its hash code, so its copy in
                    // the list is skipped by matching viewspotid.
                    if (mRoute == null || !mRoute.viewspotid.equals(route.viewspotid)) {
                        LatLng routeLatLng = new LatLng(Double.valueOf(route.lat), Double.valueOf(route.lng));
                        addMarker(route.name, routeLatLng, i);
                    }
                }
            }
        }
    }
}
