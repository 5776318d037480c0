/*
 * Feed row that shows a GroupHallBefall as KnightGroupHallArrivalItemView children in a
 * LinearLayout, or an empty view when there is nothing to show. create inflates the row, and the
 * constructor sets its margins and looks up the container and empty view. bindBefall rebuilds the
 * children from scratch on each call and passes the holder's source string to every child.
 */
package com.bralefen.knightgroup.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.GroupHallBefall;
import com.bralefen.knightgroup.bean.GroupHallBefallItem;
import com.bralefen.knightgroup.view.KnightGroupHallArrivalItemView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class GroupHallBefallHolder extends FeedViewHolder {

	private LinearLayout container;
	private View emptyView;
	/**
	 * Margins for each child built in bindBefall, 3dp on both sides and 27dp on top, converted to
	 * px once per holder.
	 */
	private int itemMarginHorizontal = DisplayUtils.dip2px(3.0F);
	private int itemMarginTop = DisplayUtils.dip2px(27.0F);

	private Context context;
	private String source;

	public GroupHallBefallHolder(View convertView, Context context, String source) {
		super(convertView);
		this.context = context;
		this.source = source;
		// create inflates the row with a null parent, so the root's XML layout params are dropped;
		// RecyclerView params with 10dp side and 15dp top margins are set here instead.
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
				.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DisplayUtils.dip2px(10.0F);
		params.rightMargin = DisplayUtils.dip2px(10.0F);
		params.topMargin = DisplayUtils.dip2px(15.0F);
		convertView.setLayoutParams(params);

		container = (LinearLayout) convertView.findViewById(R.id.befall_container);
		emptyView = convertView.findViewById(R.id.befall_empty);
	}

	public static GroupHallBefallHolder create(ViewGroup parent, String source) {
		return new GroupHallBefallHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_hall_befall, null), parent
				.getContext(), source);
	}

	public void bindBefall(GroupHallBefall befall) {
		// Clearing first keeps a rebound holder from stacking the previous items' views in front
		// of the new ones.
		container.removeAllViews();
		if (befall != null && befall.hasData()) {
			emptyView.setVisibility(View.GONE);
			List<GroupHallBefallItem> befallItems = befall.befallItems;
			for (int i = 0, size = befallItems.size(); i < size; i++) {
				GroupHallBefallItem item = befallItems.get(i);
				KnightGroupHallArrivalItemView arrivalItemView = new KnightGroupHallArrivalItemView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
						.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = itemMarginTop;
				params.rightMargin = params.leftMargin = itemMarginHorizontal;
				container.addView(arrivalItemView, params);
				// Each item gets a fresh view; none are reused between binds.
				arrivalItemView.bind(item, source);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
