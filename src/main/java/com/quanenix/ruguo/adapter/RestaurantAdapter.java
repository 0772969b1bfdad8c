/*
 * Binds a list of Restaurant beans to list rows, showing each one's image, name, rating, review
 * count and distance from a location that callers supply. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, then fills the bound views from the item at that position.
 * setLocation swaps the reference point and redraws the visible rows. Distances are therefore
 * computed at bind time and are never stored on the bean.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Restaurant;
import com.quanenix.ruguo.utils.DistanceUtil;

public class RestaurantAdapter extends BaseAbsAdapter<Restaurant> {

    /**
     * All rows share this one instance. The same placeholder shows while an image loads, when its
     * URI is empty and when loading fails.
     */
    private final DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_loading_bg)
            .showImageOnFail(R.mipmap.default_loading_bg)
            .showImageOnLoading(R.mipmap.default_loading_bg)
            .build();

    private BDLocation mLocation;

    public RestaurantAdapter(Context context) {
        super(context);
    }

    /**
     * Call this after a new fix arrives. notifyDataSetChanged makes the list rebind, so each row's
     * distance uses this location.
     */
    public void setLocation(BDLocation location) {
        mLocation = location;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available. The layout is then inflated and
        // its child views are looked up once; later reuses fetch them from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.restaurant_item, null);
            holder.thumbnailIv = (ImageView) convertView.findViewById(R.id.thumbnail_iv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.ratingRb = (RatingBar) convertView.findViewById(R.id.rating_rb);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.distance_tv);
            holder.goodTv = (TextView) convertView.findViewById(R.id.good_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Restaurant item = getItem(position);

        ImageLoader.getInstance().displayImage(item.image, holder.thumbnailIv, mDisplayImageOptions);
        holder.titleTv.setText(item.name);
        // lat and lng are stored as strings and parsed here, and Double.valueOf throws on a null
        // or non-numeric value. The distance result is divided by 1000 before it is formatted into
        // the string resource.
        holder.distanceTv.setText(getString(R.string.restaurant_distance, DistanceUtil.distance(mLocation, Double.valueOf(item.lat), Double.valueOf(item.lng)) / 1000));
        holder.goodTv.setText(mContext.getString(R.string.restaurant_good_sum, item.remarkcount));
        holder.ratingRb.setRating((float) item.average);

        return convertView;
    }

    public class ViewHolder {
        ImageView thumbnailIv;
        TextView timeTv;
        TextView titleTv;
        RatingBar ratingRb;
        TextView distanceTv;
        TextView goodTv;
    }
}
