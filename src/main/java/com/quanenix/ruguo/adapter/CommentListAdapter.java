/*
 * Turns a list of Comment beans into rows showing avatar, nickname, time, rating, text, up to nine
 * photo thumbnails, reply and like counts, and an optional address. Two flags, set through
 * isShowAddress and isShowGood, decide in getView whether the address and the counts appear. Each
 * shown thumbnail carries its URL as its tag. One shared click listener reads that tag and opens
 * ImageViewActivity for the tapped photo. Rows are recycled through a ViewHolder, so every branch
 * in getView sets a state for each view it touches.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.ImageViewActivity;
import com.quanenix.ruguo.bean.Comment;

public class CommentListAdapter extends BaseAbsAdapter<Comment>{
    /**
     * Off by default, so the address line stays empty unless isShowAddress(true) is called.
     */
    private boolean isShowAddress = false;
    /**
     * On by default, so reply and like counts are shown unless isShowGood(false) is called.
     */
    private boolean isShowGood = true;
    
    /**
     * One instance serves every thumbnail. It reads the URL from the tapped view's tag, set during
     * binding, and passes it to ImageViewActivity under the extra key "extra:url".
     */
    private View.OnClickListener  imageClickListener       = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String url = v.getTag().toString();
            Intent intent = new Intent(mContext, ImageViewActivity.class);
            intent.putExtra("extra:url", url);
            mContext.startActivity(intent);
            
        }
    };
    private final DisplayImageOptions mDisplayAvatarImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.default_avatar_ic)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.default_avatar_ic)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.mipmap.default_avatar_ic).build();
    
    
    /**
     * Options for the photo thumbnails, which use a flat background color as the placeholder
     * instead of an avatar.
     */
    private final DisplayImageOptions mDisplayImageOptions =new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.color.city_grounp_bg)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.color.city_grounp_bg)//设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.color.city_grounp_bg).build();
    
    public CommentListAdapter(final Context context){
        super(context);
    }
    
    /**
     * Neither setter refreshes the list. The flag takes effect only for rows bound afterwards, and
     * rows already on screen keep their old state until they are rebound.
     */
    public void isShowAddress(boolean isShoAddress){
        this.isShowAddress = isShoAddress;
    }
    
    public void isShowGood(boolean isShoGood){
        this.isShowGood = isShoGood;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.comment_list_item, null);
            vh.avatarIv = (CircleImageView) view.findViewById(R.id.avatar_iv);
            vh.nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
            vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
            vh.ratingRb = (RatingBar) view.findViewById(R.id.rating_rb);
            vh.contentTv = (TextView) view.findViewById(R.id.content_tv);
            vh.imgTl = (TableLayout) view.findViewById(R.id.img_tl);
            vh.thumbnailIv = (ImageView) view.findViewById(R.id.thumbnail_iv);
            vh.thumbnail2Iv = (ImageView) view.findViewById(R.id.thumbnail2_iv);
            vh.thumbnail3Iv = (ImageView) view.findViewById(R.id.thumbnail3_iv);
            vh.thumbnail4Iv = (ImageView) view.findViewById(R.id.thumbnail4_iv);
            vh.thumbnail5Iv = (ImageView) view.findViewById(R.id.thumbnail5_iv);
            vh.thumbnail6Iv = (ImageView) view.findViewById(R.id.thumbnail6_iv);
            vh.thumbnail7Iv = (ImageView) view.findViewById(R.id.thumbnail7_iv);
            vh.thumbnail8Iv = (ImageView) view.findViewById(R.id.thumbnail8_iv);
            vh.thumbnail9Iv = (ImageView) view.findViewById(R.id.thumbnail9_iv);
            vh.addressTv = (TextView) view.findViewById(R.id.address_tv);
            vh.messageCountTv = (TextView) view.findViewById(R.id.message_count_tv);
            vh.goodCountTv = (TextView) view.findViewById(R.id.good_count_tv);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        Comment item = getItem(position);
        ImageLoader.getInstance().displayImage(item.portrait, vh.avatarIv, mDisplayAvatarImageOptions);
        vh.nicknameTv.setText(item.nickname);
        vh.timeTv.setText(item.createtime);
        vh.ratingRb.setRating(item.mark);
        vh.contentTv.setText(item.content);
        
        
        // When the comment has no images, the whole thumbnail table is hidden and the per-slot
        // loop is skipped.
        if(CollectionUtil.isEmpty(item.images)){
            vh.imgTl.setVisibility(View.GONE);
        } else {
            vh.imgTl.setVisibility(View.VISIBLE);
            
            // The nine slots in display order, so that image i goes to slot i.
            final ImageView[] imgViews ={
                    vh.thumbnailIv,vh.thumbnail2Iv,vh.thumbnail3Iv,vh.thumbnail4Iv,vh.thumbnail5Iv,
                    vh.thumbnail6Iv,vh.thumbnail7Iv,vh.thumbnail8Iv,vh.thumbnail9Iv};
            int size = item.images.size();
            int lenght = imgViews.length;
            // Every slot is visited so that slots from a previous, longer comment are hidden
            // again. With 4 images, slots 0–3 get URLs and are shown, and slots 4–8 keep a null
            // url and are set GONE. With more than 9 images, only the first nine appear.
            for (int i = 0; i < lenght; i++) {
                String url = null;
                if(i < size) {
                    url = item.images.get(i).path;
                    // A null path becomes "" so the slot stays visible and clickable and shows the
                    // empty-URI placeholder. Only slots past the end of the list are hidden.
                    url = url == null ? "" :  url;
                } 
                if(url != null) {
                    imgViews[i].setVisibility(View.VISIBLE);
                    // The tag is what imageClickListener reads, so it must be set before the
                    // listener can fire.
                    imgViews[i].setTag(url);
                    imgViews[i].setOnClickListener(imageClickListener);

                    ImageLoader.getInstance().displayImage(url, imgViews[i], mDisplayImageOptions);
                } else {
                    imgViews[i].setVisibility(View.GONE);
                }
                
            }
            
        }
        
        if(isShowGood){
            vh.messageCountTv.setVisibility(View.VISIBLE);
            vh.goodCountTv.setVisibility(View.VISIBLE);
            vh.messageCountTv.setText(String.valueOf(item.replynum));
            vh.goodCountTv.setText(String.valueOf(item.goodnum));
        } else {
            // INVISIBLE, not GONE, so the counts keep their space and the row layout does not
            // shift.
            vh.messageCountTv.setVisibility(View.INVISIBLE);
            vh.goodCountTv.setVisibility(View.INVISIBLE);
        }
        
        
        if(isShowAddress){
            vh.addressTv.setText(item.viewspotname);
        } else {
            // The text is cleared instead of the view being hidden, so a recycled row never shows
            // another comment's address.
            vh.addressTv.setText("");
        }
        return view;
    }

    public class ViewHolder {
        public CircleImageView avatarIv;
        public TextView nicknameTv;
        public TextView timeTv;
        public RatingBar ratingRb;
        public TextView contentTv;
        
        public TableLayout imgTl;
        public ImageView thumbnailIv;
        public ImageView thumbnail2Iv;
        public ImageView thumbnail3Iv;
        public ImageView thumbnail4Iv;
        public ImageView thumbnail5Iv;
        public ImageView thumbnail6Iv;
        public ImageView thumbnail7Iv;
        public ImageView thumbnail8Iv;
        public ImageView thumbnail9Iv;
        
        public TextView addressTv;
        public TextView messageCountTv;
        public TextView goodCountTv;
    }

}
