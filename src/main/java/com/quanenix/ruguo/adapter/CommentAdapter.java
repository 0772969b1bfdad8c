/*
 * Backs a grid of picked photos for a comment, with a trailing slot for adding another photo while
 * fewer than MAX_COUNT are held. getCount adds that slot, and getView draws any null item as the
 * add icon with its delete button hidden. A real photo is loaded from its local path and gets a
 * delete button that removes its own position. Rows are recycled through a ViewHolder kept as the
 * view's tag.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Img;

public class CommentAdapter extends BaseAbsAdapter<Img>{

    /**
     * Caps the number of rows. Once the list holds this many photos, the add slot is no longer
     * offered.
     */
    private int MAX_COUNT = 9;
    private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.color.gray)
    .showImageForEmptyUri(R.color.gray)
    .showImageOnFail(R.color.gray)
    .build();
    
    public CommentAdapter(Context context){
        super(context);
    }
    
    /**
     * Below MAX_COUNT images one extra slot is shown for adding a photo.
     */
    @Override
    public int getCount() {
        int count = mDataSource.size();
        // With 3 photos this returns 4 rows: rows 0–2 are photos and row 3 is the add slot. With 9
        // or 12 photos it returns 9, so any photo after the ninth gets no row.
        if(count < MAX_COUNT) {
            return count+1;
        } else {
            return MAX_COUNT;
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.comment_item, null);
            vh.imgIv = (ImageView) view.findViewById(R.id.img_iv);
            vh.delIv = (ImageView) view.findViewById(R.id.del_iv);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Visibility is reset on every bind so that a recycled row is always shown.
        view.setVisibility(View.VISIBLE);
        
        final Img item = getItem(position);
        // A null item is drawn as the add slot, with its delete button made INVISIBLE, and a real
        // item is drawn as a photo with a visible delete button.
        if(item != null) {
            vh.delIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://"+item.path, vh.imgIv, mDisplayImageOptions);
        } else {
            vh.delIv.setVisibility(View.INVISIBLE);
            vh.imgIv.setImageResource(R.mipmap.comment_photo_ic);
        }

        // A new listener is attached on each bind so that it captures this call's position.
        // Without it, a recycled view would delete the row it showed before.
        vh.delIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        return view;
    }

    public class ViewHolder {
        public ImageView imgIv;
        public ImageView delIv;
    }

}
