/*
 * Turns a list of Evalution beans into rows of the comment_detail_item layout, each row showing a
 * round avatar, a nickname, a time and the text of the evaluation. getView inflates a row only
 * when no recycled view is passed in and caches the child views in a ViewHolder kept as the view's
 * tag. The avatar is loaded asynchronously, and the default avatar shows while it loads, for an
 * empty URI and on failure.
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
import com.quanenix.ruguo.bean.Evalution;

public class CommentDetailAdapter extends BaseAbsAdapter<Evalution>{
    /**
     * Shared by all rows, so the default avatar stands in for every portrait that is missing,
     * still loading or failed.
     */
    private final DisplayImageOptions mDisplayAvatarImageOptions =new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.mipmap.default_avatar_ic)//设置图片Uri为空或是错误的时候显示的图片
    .showImageOnFail(R.mipmap.default_avatar_ic)//设置图片加载或解码过程中发生错误显示的图片
    .showImageOnLoading(R.mipmap.default_avatar_ic).build();
    
    public CommentDetailAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        // The layout is inflated and its views are looked up only when there is no view to
        // recycle, and the holder is then stored as the view's tag.
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.comment_detail_item, null);
            vh.avatarIv = (CircleImageView) view.findViewById(R.id.avatar_iv);
            vh.nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
            vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
            vh.contentTv = (TextView) view.findViewById(R.id.content_tv);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Every field is set on each call, so a recycled row never shows text left over from an
        // earlier evaluation.
        Evalution item = getItem(position);
        ImageLoader.getInstance().displayImage(item.portrait, vh.avatarIv, mDisplayAvatarImageOptions);
        vh.nicknameTv.setText(item.nickname);
        vh.timeTv.setText(item.time);
        vh.contentTv.setText(item.content);
        return view;
    }

    public class ViewHolder {
        public CircleImageView avatarIv;
        public TextView nicknameTv;
        public TextView timeTv;
        public TextView contentTv;
    }

}
