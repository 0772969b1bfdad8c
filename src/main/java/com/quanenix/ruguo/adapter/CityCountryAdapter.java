/*
 * Turns a list of Country beans into rows of the city_country_item layout and highlights one row
 * by its text color. The selected index lives in the adapter. setSelectPosition changes it and
 * asks the list to rebind, and getView then colors the selected row white and every other row
 * half_white. Rows are recycled through a ViewHolder kept as the view's tag.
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
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Country;

public class CityCountryAdapter extends BaseAbsAdapter<Country> {

    /**
     * Holds the index of the highlighted row. It starts at 0, so the first country is highlighted
     * until setSelectPosition is called.
     */
    private int mSelectPosition = 0;
    private final DisplayImageOptions mDisplayImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.color.gray)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.color.gray)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.color.gray).build();
    
    
    
    public CityCountryAdapter(Context ctx){
        super(ctx);
    }

    /**
     * Stores the index and calls notifyDataSetChanged, which makes the list rebind its visible
     * rows. For example, moving from 0 to 2 repaints row 0 half_white and row 2 white.
     */
    public void setSelectPosition(int position){
        mSelectPosition = position;
        notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.city_country_item, null);
            vh.thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
            vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        Country item = getItem(position);
        
        
        // Both branches set a color because views are recycled. Without the else branch, a view
        // last used for the selected row would stay white in its new position.
        if(mSelectPosition != position ) {
            vh.nameTv.setTextColor(mContext.getResources().getColor(R.color.half_white));
        } else {
            vh.nameTv.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // Only the name is bound to the row.
        vh.nameTv.setText(item.name);
        return view;
    }

    public class ViewHolder {
        public ImageView thumbnailIv;
        public TextView nameTv;
    }

}
