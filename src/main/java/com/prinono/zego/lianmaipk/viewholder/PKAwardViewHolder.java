/*
 * Holds one award row. It inflates the item layout, fixes the row to full width and 53dp high, and
 * shows the date, nickname and signed score difference.
 */
package com.prinono.zego.lianmaipk.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.bean.PKAwardItem;

/**
 * PK积分列表的viewHolder
 */
public class PKAwardViewHolder extends FeedViewHolder {
    private TextView dateView;
    private TextView nicknameView;
    private TextView diffView;

    public PKAwardViewHolder(View itemView) {
        super(itemView);
        // Layout params are set in code because the view is inflated without a parent, so no
        // parent-generated params exist.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(53f)));
        dateView = itemView.findViewById(R.id.award_date);
        nicknameView = itemView.findViewById(R.id.award_nickname);
        diffView = itemView.findViewById(R.id.award_diff);
    }

    public static PKAwardViewHolder create(ViewGroup parent) {
        return new PKAwardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pk_award, null));
    }

    public void bind(PKAwardItem item, int position) {
        // A null item leaves whatever text the recycled views already show.
        if (item != null) {
            dateView.setText(item.date);
            nicknameView.setText(item.nickname);
            // Only positive values get a "+" prefix; e.g. 5 shows "+5", -3 shows "-3" and 0 shows
            // "0".
            if (item.award_diff > 0) {
                diffView.setText("+" + item.award_diff);
            } else {
                diffView.setText(item.award_diff + "");
            }
        }
    }
}
