/*
 * Turns a list of Comment beans into rows of the message_list_item layout, each row showing a
 * round avatar, a nickname, a creation time, the comment text and the name of the spot it was made
 * on. getView inflates a row only when no recycled view is passed in and caches the five child
 * views in a ViewHolder kept as the view's tag. The avatar is loaded asynchronously, and the
 * default avatar shows while it loads, for an empty URI and on failure.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Comment;

public class MessageReplyAdapter extends BaseAbsAdapter<Comment>{

    /**
     * Shared by all rows, so the default avatar stands in for every portrait that is missing,
     * still loading or failed.
     */
    private final DisplayImageOptions mDisplayAvatarImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_avatar_ic)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.default_avatar_ic)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.mipmap.default_avatar_ic).build();
    
    
    public MessageReplyAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        // The layout is inflated and its views are looked up only when there is no view to
        // recycle, and the holder is then stored as the view's tag.
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.message_list_item, null);
            vh.avatarIv = (CircleImageView) view.findViewById(R.id.avatar_iv);
            vh.nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
            vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
            vh.contentTv = (TextView) view.findViewById(R.id.content_tv);
            vh.formTv = (TextView) view.findViewById(R.id.form_tv);
            
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Every field, including the spot name, is set on each call, so a recycled row never shows
        // another comment's values.
        Comment item = getItem(position);
        ImageLoader.getInstance().displayImage(item.portrait, vh.avatarIv, mDisplayAvatarImageOptions);
        vh.nicknameTv.setText(item.nickname);
        vh.timeTv.setText(item.createtime);
        vh.contentTv.setText(item.content);
        // formTv names where the comment was made (its route or restaurant).
        vh.formTv.setText(item.viewspotname);
        return view;
    }

    /**
     * Holds the row's five views so that rebinding a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        public CircleImageView avatarIv;
        public TextView nicknameTv;
        public TextView timeTv;
        public TextView contentTv;
        public TextView formTv;
    }

}
