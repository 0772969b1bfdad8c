/*
 * Turns a list of City beans into rows of the city_item layout, each row showing a thumbnail, a
 * name and a summary. getView inflates a row only when the list passes in no recycled view. It
 * caches the row's three child views in a ViewHolder kept as the view's tag, and later calls reuse
 * that holder. The thumbnail is loaded asynchronously by the shared ImageLoader, which shows one
 * loading background while it loads, for an empty URI and on failure.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.City;

public class CityAdapter extends BaseAbsAdapter<City> {

    /**
     * The adapter builds one options object and reuses it for every row, so the loading, empty-URI
     * and failure states all show the same default background.
     */
    private final DisplayImageOptions mDisplayImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_loading_bg)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.default_loading_bg)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.mipmap.default_loading_bg).build();
    
    
    
    public CityAdapter(Context ctx){
        super(ctx);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        // A null view means the list has no row to recycle, so this branch is the only place where
        // the layout is inflated and the holder is built.
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);
            vh.thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
            vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
            vh.descTv = (TextView) view.findViewById(R.id.desc_tv);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Every field is set again on each call, recycled or not, so a reused row never keeps the
        // previous city's image or text.
        City item = getItem(position);
        ImageLoader.getInstance().displayImage(item.image, vh.thumbnailIv, mDisplayImageOptions);
        vh.nameTv.setText(item.name);
        vh.descTv.setText(item.summary);
        return view;
    }

    /**
     * Holds the looked-up child views so rebinding a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        public ImageView thumbnailIv;
        public TextView nameTv;
        public TextView descTv;
    }

}
