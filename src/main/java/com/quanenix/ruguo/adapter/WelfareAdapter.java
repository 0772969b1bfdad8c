/*
 * Binds Welfare beans to list rows with a thumbnail, a type icon, a name and a memo. Rows are
 * recycled through a ViewHolder kept in each row's tag, so view lookups run only when a layout is
 * inflated. A switch on the item's type field picks the icon.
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
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Welfare;

public class WelfareAdapter extends BaseAbsAdapter<Welfare> {

    /**
     * One options instance serves every row. The placeholder image is used while loading, for an
     * empty URI and on failure.
     */
    private final DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_loading_bg)
            .showImageOnFail(R.mipmap.default_loading_bg)
            .showImageOnLoading(R.mipmap.default_loading_bg)
            .build();

    public WelfareAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are inflated and cached only for a fresh row; a recycled row already carries
        // its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.welfare_item, null);
            holder.thumbnailIv = (ImageView) convertView.findViewById(R.id.thumbnail_iv);
            holder.typeIv = (ImageView) convertView.findViewById(R.id.type_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.memoTv = (TextView) convertView.findViewById(R.id.memo_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Welfare item = getItem(position);

        ImageLoader.getInstance().displayImage(item.image, holder.thumbnailIv, mDisplayImageOptions);
        // Type 0 shows the buy icon, and types 1 and 2 both show the food icon. Any other value
        // sets no icon, so a recycled row keeps the icon it last displayed.
        switch (item.type) {
            case 0:
                holder.typeIv.setImageResource(R.mipmap.welfare_buy_ic);
                break;
            case 1:
                holder.typeIv.setImageResource(R.mipmap.welfare_food_ic);
                break;
            case 2:
                holder.typeIv.setImageResource(R.mipmap.welfare_food_ic);
                break;
        }
        holder.nameTv.setText(item.name);
        holder.memoTv.setText(item.memo);

        return convertView;
    }

    public class ViewHolder {
        ImageView thumbnailIv;
        ImageView typeIv;
        TextView nameTv;
        TextView memoTv;
    }
}
