package com.bralefen.knightgroup.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.main.feed.FeedViewHolder;
import com.ixvavan.kuaiya.R;

/**
 * The header row of a section of a club's member list: its title and a line that says what the
 * section is for.
 */
public class KnightGroupSetDeputyColonelTopViewHolder extends FeedViewHolder {
    private final TextView titleView;
    private final TextView descView;

    public KnightGroupSetDeputyColonelTopViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.knight_member_header_title);
        descView = itemView.findViewById(R.id.knight_member_header_desc);
    }

    public static KnightGroupSetDeputyColonelTopViewHolder create(ViewGroup parent) {
        return new KnightGroupSetDeputyColonelTopViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.knightgroup_member_header, parent, false));
    }

    public void bindData(String title, String desc) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        descView.setText(desc);
    }
}
