/*
 * Turns a list of Route beans into rows of the main_content_item layout, each row showing a
 * thumbnail, a title, a summary, a needed time and a star rating. getView inflates a row only when
 * no recycled view is passed in and caches the child views in a ViewHolder kept as the view's tag.
 * The thumbnail is loaded asynchronously, and the default loading background shows while it loads,
 * for an empty URI and on failure.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Route;

public class MainAdapter extends BaseAbsAdapter<Route>{

    /**
     * One options object is built per adapter and shared by every row, so the three placeholder
     * states look the same.
     */
    private final DisplayImageOptions mDisplayImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_loading_bg)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.default_loading_bg)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.mipmap.default_loading_bg)//设置图片在下载期间显示的图片
            .build();//构建完成
    
    public MainAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.main_content_item, null);
            vh.thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
            vh.titleTv = (TextView) view.findViewById(R.id.title_tv);
            vh.descTv = (TextView) view.findViewById(R.id.desc_tv);
            vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
            vh.ratingRb = (RatingBar) view.findViewById(R.id.rating_rb);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Every view is rebound on each call, so a recycled row never carries over the previous
        // route's values.
        Route item = getItem(position);
        ImageLoader.getInstance().displayImage(item.image, vh.thumbnailIv, mDisplayImageOptions);
        // The route's name fills the title view, and its summary fills the description view.
        vh.titleTv.setText(item.name);
        vh.descTv.setText(item.summary);
        vh.timeTv.setText(item.needtime);
        // RatingBar.setRating takes a float, so the average is cast down. A value such as 3.5 is
        // drawn according to the bar's step size.
        vh.ratingRb.setRating((float) item.average);
        return view;
    }

    public class ViewHolder {
        public ImageView thumbnailIv;
        public TextView titleTv;
        public TextView descTv;
        public TextView timeTv;
        public RatingBar ratingRb;
    }

}
