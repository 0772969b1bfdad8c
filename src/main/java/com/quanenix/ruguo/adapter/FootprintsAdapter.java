/*
 * Turns a list of Footprints beans into rows of the main_footprints_item layout, each row showing
 * a logo, a name and a creation time. getView inflates a row only when no recycled view is passed
 * in and caches its three child views in a ViewHolder kept as the view's tag. The logo is loaded
 * asynchronously with a gray placeholder and drawn with rounded corners.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.library.utils.imageloader.core.display.RoundedBitmapDisplayer;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Footprints;

public class FootprintsAdapter extends BaseAbsAdapter<Footprints>{

    /**
     * RoundedBitmapDisplayer(20) draws each loaded bitmap with rounded corners of radius 20. Gray
     * is shown while loading, for an empty URI and on failure.
     */
    private final DisplayImageOptions mDisplayImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.color.gray)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.color.gray)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.color.gray)//设置图片在下载期间显示的图片
            .displayer(new RoundedBitmapDisplayer(20))//设置圆角
            .build();//构建完成
    
    public FootprintsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.main_footprints_item, null);
            vh.logoIv = (ImageView) view.findViewById(R.id.logo_iv);
            vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
            vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // All three fields are set on every call, so a recycled row never keeps the previous
        // entry's logo or text.
        Footprints item = getItem(position);
        ImageLoader.getInstance().displayImage(item.image, vh.logoIv, mDisplayImageOptions);
        vh.nameTv.setText(item.name);
        vh.timeTv.setText(item.createtime);
        return view;
    }

    /**
     * Holds the looked-up child views so rebinding a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        public ImageView logoIv;
        public TextView nameTv;
        public TextView timeTv;
    }

}
