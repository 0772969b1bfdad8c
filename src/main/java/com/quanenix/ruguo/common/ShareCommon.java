/*
 * Builds the share chooser and hands the chosen channel to ShareUtil with the same title, content
 * and link. The item position picks the channel, so the order of R.array.share_channels must match
 * the cases below. Only QQ is given imageUrl.
 */
package com.quanenix.ruguo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quanenix.ruguo.R;
import com.quanenix.ruguo.utils.share.ShareUtil;

/**
 * The share dialog: WeChat chat, WeChat moments, Weibo, QQ.
 */
public class ShareCommon {

    public void showDialog(final Activity activity, final String title, final String content, final String url,
                           final String imageUrl) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_to)
                .setItems(R.array.share_channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 and 1 both go to WeChat and differ only in the timeline
                        // flag: false for a chat, true for moments. A position outside 0 to 3 does
                        // nothing.
                        switch (which) {
                            case 0:
                                ShareUtil.shareToWeixin(activity, title, content, url, false);
                                break;
                            case 1:
                                ShareUtil.shareToWeixin(activity, title, content, url, true);
                                break;
                            case 2:
                                ShareUtil.shareToWeibo(activity, title, content, url);
                                break;
                            case 3:
                                ShareUtil.shareToQQ(activity, title, content, url, imageUrl);
                                break;
                        }
                    }
                })
                .show();
    }
}
