/*
 * Feed row holding a KnightHotNewSwitcher that rotates hot-news entries, a more link and an empty
 * view. The constructor ties the switcher to a SwitcherWrapper with an interval of 10000 and
 * registers attach callbacks. Rotation therefore runs only while the switcher is attached and
 * holds more than one entry. bindNews swaps the list and restarts rotation. The more link opens
 * KnightGroupHotNewsActivity with the row's source and logs an event.
 */
package com.bralefen.knightgroup.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.activities.KnightGroupHotNewsActivity;
import com.bralefen.knightgroup.bean.GroupHallNews;
import com.bralefen.knightgroup.view.KnightHotNewSwitcher;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.switcher.CustomViewSwitcher;
import com.bralefen.views.switcher.SwitcherWrapper;

public class GroupHallHotNewsHolder extends FeedViewHolder {

	private SwitcherWrapper switcherWrapper = new SwitcherWrapper();
	private KnightHotNewSwitcher switcher;
	private View emptyView;
	private View moreView;

	private String source;

	public GroupHallHotNewsHolder(View convertView, Context context, String source) {
		super(convertView);
		this.source = source;
		// create inflates with a null parent, so the row's RecyclerView params (10dp sides, 15dp
		// top) must be set here.
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
				.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DisplayUtils.dip2px(10.0F);
		params.rightMargin = DisplayUtils.dip2px(10.0F);
		params.topMargin = DisplayUtils.dip2px(15.0F);
		convertView.setLayoutParams(params);

		switcher = (KnightHotNewSwitcher) convertView.findViewById(R.id.hot_news_switcher);
		moreView = convertView.findViewById(R.id.hot_news_more);
		emptyView = convertView.findViewById(R.id.hot_news_empty);

		switcherWrapper.setSwitcher(switcher);
		switcherWrapper.setInterval(10000);
		// The source reaches every KnightHotNewView through bindView, which lets its click handler
		// recognise the current live room.
		switcher.setSource(source);

		// Rotation restarts when the switcher is attached again and stops when it is detached; a
		// single entry is never rotated.
		switcher.setOnAttachListener(new CustomViewSwitcher.OnAttachListener() {
			@Override
			public void onAttach() {
				if (switcher.getItemCount() > 1 && switcherWrapper != null) {
					switcherWrapper.start();
				}
			}

			@Override
			public void onDetach() {
				if (switcherWrapper != null) {
					switcherWrapper.stop();
				}
			}
		});

		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KnightGroupHotNewsActivity.start(v.getContext(), GroupHallHotNewsHolder.this.source);
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), "KnightsHallPage_KnightsHotsMore");
			}
		});
	}

	public static GroupHallHotNewsHolder create(ViewGroup parent, String source) {
		return new GroupHallHotNewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_hall_hot_news, null), parent
				.getContext(), source);
	}

	public void bindNews(GroupHallNews news) {
		if (news != null && news.hasData()) {
			emptyView.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);
			switcher.setVisibility(View.VISIBLE);
			// Rotation is stopped before the list is replaced and started again only for two or
			// more entries, so a one-entry list stays still.
			switcherWrapper.stop();
			switcher.setNewsList(news.knightNewsList);
			if (news.knightNewsList.size() > 1) {
				switcherWrapper.start();
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			switcherWrapper.stop();
			// Null clears the switcher's copied list, so getItemCount returns 0 and onAttach will
			// not start rotation.
			switcher.setNewsList(null);
			switcher.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		}
	}
}
