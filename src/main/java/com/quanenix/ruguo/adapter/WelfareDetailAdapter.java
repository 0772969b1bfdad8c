/*
 * Binds Coupon beans to rows showing the memo, an end-time line and an action label chosen by
 * coupon type. Rows are recycled through a ViewHolder stored in the view's tag, so lookups happen
 * once per inflated row.
 */
package com.quanenix.ruguo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenix.lib.adapter.BaseAbsAdapter;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Coupon;
import com.quanenix.ruguo.bean.CouponType;

public class WelfareDetailAdapter extends BaseAbsAdapter<Coupon> {

    public WelfareDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a new row is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.welfare_detail_item, null);
            holder.memoTv = (TextView) convertView.findViewById(R.id.memo_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.showTv = (TextView) convertView.findViewById(R.id.show_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon item = getItem(position);

        holder.memoTv.setText(item.memo);
        // endtime is inserted as-is into the welfare_end_time format string; no date parsing
        // happens here.
        holder.timeTv.setText(getString(R.string.welfare_end_time, item.endtime));
        // Coupon.type is a short, compared against the int constants of CouponType. IMAGE gets the
        // show label, while QR_CODE and BAR_CODE share the scan label. Any other value leaves
        // showTv's text unchanged.
        switch (item.type) {
            case CouponType.IMAGE:
                holder.showTv.setText(getString(R.string.welfare_show));
                break;
            case CouponType.QR_CODE:
                holder.showTv.setText(getString(R.string.welfare_scan));
                break;
            case CouponType.BAR_CODE:
                holder.showTv.setText(getString(R.string.welfare_scan));
                break;
        }

        return convertView;
    }

    public class ViewHolder {
        TextView memoTv;
        TextView timeTv;
        TextView showTv;
    }
}
