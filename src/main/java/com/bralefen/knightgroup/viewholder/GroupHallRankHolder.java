/*
 * Feed row for the top three anchors of a GroupHallRank. Each slot has an avatar, a rank badge, a
 * nickname and a live indicator, kept in parallel arrays indexed 0 to 2. bindRank fills the slots
 * from the list and keeps the list in rankItems, using placeholders for missing entries. A badge
 * tap maps back to its index through onClick and onItemClick, which reads rankItems and chooses a
 * toast, a live-room link or a profile link. The source string given at creation is compared with
 * anchors' live ids as the current room.
 */
package com.bralefen.knightgroup.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.GroupHallRank;
import com.bralefen.knightgroup.bean.GroupHallRankItem;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.List;

public class GroupHallRankHolder extends FeedViewHolder implements View.OnClickListener {

	/**
	 * All slot arrays share index order: 0 is first place and 2 is third.
	 */
	private SimpleDraweeView[] badges = new SimpleDraweeView[3];
	private SimpleDraweeView[] avatars = new SimpleDraweeView[3];
	private TextView[] nicknames = new TextView[3];

	private View[] liveIndicators = new View[3];

	/**
	 * Drawable ids per slot: the empty variant for a slot with no anchor, the normal one
	 * otherwise.
	 */
	private int[] emptyBadgeDrawables = new int[3];
	private int[] badgeDrawables = new int[3];

	private int emptyColor;

	private View container;

	/**
	 * List from the last bindRank, or null after an empty bind; onItemClick indexes into it, so
	 * slot i always refers to entry i.
	 */
	private List<GroupHallRankItem> rankItems;

	private Context context;
	private String source;

	public GroupHallRankHolder(View convertView, Context context, String source) {
		super(convertView);
		this.context = context;
		this.source = source;

		// create inflates with a null parent, so the row's margins must be set here as
		// RecyclerView params.
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
				.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DisplayUtils.dip2px(10.0F);
		params.rightMargin = DisplayUtils.dip2px(10.0F);
		params.topMargin = DisplayUtils.dip2px(15.0F);
		convertView.setLayoutParams(params);

		container = convertView.findViewById(R.id.rank_container);
		avatars[0] = (SimpleDraweeView) convertView.findViewById(R.id.rank_avatar_1);
		badges[0] = (SimpleDraweeView) convertView.findViewById(R.id.rank_badge_1);
		nicknames[0] = (TextView) convertView.findViewById(R.id.rank_nickname_1);
		liveIndicators[0] = convertView.findViewById(R.id.rank_living_1);

		avatars[1] = (SimpleDraweeView) convertView.findViewById(R.id.rank_avatar_2);
		badges[1] = (SimpleDraweeView) convertView.findViewById(R.id.rank_badge_2);
		nicknames[1] = (TextView) convertView.findViewById(R.id.rank_nickname_2);
		liveIndicators[1] = convertView.findViewById(R.id.rank_living_2);


		avatars[2] = (SimpleDraweeView) convertView.findViewById(R.id.rank_avatar_3);
		badges[2] = (SimpleDraweeView) convertView.findViewById(R.id.rank_badge_3);
		nicknames[2] = (TextView) convertView.findViewById(R.id.rank_nickname_3);
		liveIndicators[2] = convertView.findViewById(R.id.rank_living_3);

		emptyBadgeDrawables[0] = R.drawable.rank_badge_empty_1;
		emptyBadgeDrawables[1] = R.drawable.rank_badge_empty_2;
		emptyBadgeDrawables[2] = R.drawable.rank_badge_empty_3;

		badgeDrawables[0] = R.drawable.rank_badge_1;
		badgeDrawables[1] = R.drawable.rank_badge_2;
		badgeDrawables[2] = R.drawable.rank_badge_3;


		// The holder listens on the badges only, with one shared listener dispatched by id in
		// onClick.
		badges[0].setOnClickListener(this);
		badges[1].setOnClickListener(this);
		badges[2].setOnClickListener(this);

		emptyColor = context.getResources().getColor(R.color.rank_empty_text);
	}

	public static GroupHallRankHolder create(ViewGroup parent, String source) {
		return new GroupHallRankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_hall_rank, null), parent
				.getContext(), source);
	}

	private void onItemClick(int position) {
		// Taps on a placeholder slot stop here: with two entries, tapping the third badge gives
		// position 2 and size 2, so nothing happens.
		if (rankItems == null || rankItems.size() <= position) {
			return;
		}
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "KnightsHallPage_PopularAnchor");
		GroupHallRankItem item = rankItems.get(position);
		if (item == null) {
			return;
		}
		// The anchor of the room already open goes to their profile when a uid is known; otherwise
		// a toast says the user is already in this live.
		if (!TextUtils.isEmpty(source) && source.equals(item.liveId)) {
			if (!TextUtils.isEmpty(item.uid)) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("bralefen://bralefen.com/goto/profile?userid=" + item.uid));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.already_in_current_live));
			}
			return;
		}
		// While the user is living, jumping to another room is blocked with a toast; with an empty
		// source this check is skipped.
		if (AppEnvLite.isLiving() && !TextUtils.isEmpty(source)) {
			ToastUtils.showToast(AppEnvLite.getContext(), "请专心直播哦");
			return;
		}
		if (context == null) {
			return;
		}
		// A live id takes precedence over the uid. Example: liveId 123 and uid 9 give the query
		// liveid=123&userid=9, and with no uid the userid part is left off. An item with neither
		// does nothing.
		if (!TextUtils.isEmpty(item.liveId)) {
			String param = !TextUtils.isEmpty(item.uid) ? ("&userid=" + item.uid) : "";
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(String.format("bralefen://bralefen.com/goto/live?liveid=%s%s", item.liveId, param)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (!TextUtils.isEmpty(item.uid)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("bralefen://bralefen.com/goto/profile?userid=" + item.uid));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private void bindItem(int i, GroupHallRankItem item) {
		if (item != null) {
			// A filled slot gets the anchor's avatar, the normal badge and white text; the live
			// indicator shows only when the anchor has a live id.
			FrescoImageLoader.getInstance().loadImage(avatars[i], item.avatar, "knight_group");
			FrescoImageLoader.getInstance().loadResource(badges[i], badgeDrawables[i]);
			nicknames[i].setText(item.nickname);
			nicknames[i].setTextColor(Color.WHITE);
			if (!TextUtils.isEmpty(item.liveId)) {
				liveIndicators[i].setVisibility(View.VISIBLE);
			} else {
				liveIndicators[i].setVisibility(View.GONE);
			}
		} else {
			// Resource 0 clears the avatar so a recycled holder does not keep the previous
			// anchor's image.
			avatars[i].setActualImageResource(0);
			FrescoImageLoader.getInstance().loadResource(badges[i], emptyBadgeDrawables[i]);
			nicknames[i].setText(R.string.rank_empty_nickname);
			nicknames[i].setTextColor(emptyColor);
			liveIndicators[i].setVisibility(View.GONE);
		}
	}

	public void bindRank(GroupHallRank rank) {
		if (rank != null && rank.hasData()) {
			List<GroupHallRankItem> authorItems = rank.authorItems;
			// Kept so badge taps resolve to the same entries that were bound; entries past the
			// third are stored but never shown.
			rankItems = authorItems;
			int length = authorItems.size();
			// The container is shown whenever there is at least one anchor; with one or two, the
			// remaining slots show the empty placeholder.
			if (length > 2) {
				bindItem(0, authorItems.get(0));
				bindItem(1, authorItems.get(1));
				bindItem(2, authorItems.get(2));
				container.setVisibility(View.VISIBLE);
			} else if (length == 2) {
				bindItem(0, authorItems.get(0));
				bindItem(1, authorItems.get(1));
				bindItem(2, null);
				container.setVisibility(View.VISIBLE);
			} else if (length == 1) {
				bindItem(0, authorItems.get(0));
				bindItem(1, null);
				bindItem(2, null);
				container.setVisibility(View.VISIBLE);
			}
		} else {
			// With rankItems cleared, every badge tap does nothing until the next bind with data.
			rankItems = null;
			bindItem(0, null);
			bindItem(1, null);
			bindItem(2, null);
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A view with any other id is ignored.
		if (v.getId() == R.id.rank_badge_1) {
			onItemClick(0);
		} else if (v.getId() == R.id.rank_badge_2) {
			onItemClick(1);
		} else if (v.getId() == R.id.rank_badge_3) {
			onItemClick(2);
		}
	}
}
