/*
 * Renders a list of audience rows followed by one footer row that shows a count. setData keeps at
 * most ten entries and triggers a full rebind. getItemCount adds one footer position, and
 * getItemViewType sends every position past the list to the footer. AudienceViewHolder binds each
 * content row: it picks at most one group label and toggles the title card, role icon, noble icon
 * and contribution line. It reports each of these choices to the row's AudienceView, which uses
 * them to decide how much room the name gets. Clicks on a row or its avatar go to the listener
 * that was set before the holders were created.
 */
package com.bralefen.live.audience.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.bossclub.label.BossClubLabelView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2;
import com.bralefen.knightgroup.viewholder.KnightGroupLevelHolder;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.live.audience.view.AudienceView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TitleCardView;
import com.bralefen.knightgroup.view.UserLevelView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class LiveAudienceBossSeatsAdapter extends RecyclerView.Adapter {
	private static final int ITEM_TYPE_CONTENT = 1;
	private static final int ITEM_TYPE_FOOTER = 2;

	/**
	 * Holds whatever list setData was given and can be null; getItemViewType and bindCount check
	 * for null, so a null list yields only the footer type.
	 */
	private List<AuchorBean> audiences = new ArrayList<>();
	/**
	 * Read when a content holder is created, so changing it affects only holders created
	 * afterwards.
	 */
	public boolean hideTitleCard = false;
	private LiveAudienceAdapter.OnAudienceClickListener clickListener;

	/**
	 * Returns null for an empty list or for an index outside the list, such as the footer
	 * position, so callers must handle null.
	 */
	private AuchorBean getAudience(int position) {
		if (Utils.isListEmpty(audiences)) {
			return null;
		}
		if (position >= 0 && position < audiences.size()) {
			return audiences.get(position);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		// One extra position is always reserved for the footer; with 7 entries, positions 0 to 6
		// are rows and 7 is the footer.
		return getAudienceCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (audiences == null) {
			return ITEM_TYPE_FOOTER;
		}
		if (position < audiences.size()) {
			return ITEM_TYPE_CONTENT;
		}
		return ITEM_TYPE_FOOTER;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final int viewType = getItemViewType(position);
		LivingLog.debug("LiveAudienceAdapter", "onBindViewHolder:viewType:" + viewType);
		switch (viewType) {
			case ITEM_TYPE_CONTENT:
				AuchorBean item = getAudience(position);
				LivingLog.debug("LiveAudienceAdapter", "onBindViewHolder:item:" + item);
				// A missing entry returns without binding the row at all.
				if (item == null) {
					return;
				}
				((AudienceViewHolder) holder).bind(item);
				break;
			case ITEM_TYPE_FOOTER:
				((FooterViewHolder) holder).bindCount();
				break;
		};
	}

	/**
	 * The footer is inflated without a parent, which is why the InflateParams lint warning is
	 * suppressed; its root layout attributes are therefore not applied against the list.
	 */
	@SuppressLint("InflateParams")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LivingLog.debug("LiveAudienceAdapter", "onCreateViewHolder:viewType:" + viewType);
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case ITEM_TYPE_CONTENT:
				// Each content holder captures the current hideTitleCard flag and listener at
				// creation.
				holder = new AudienceViewHolder(LayoutInflater.from(parent
						.getContext()).inflate(R.layout.a6p,
						parent,false ), hideTitleCard ,clickListener);
				// Marked non-recyclable, so RecyclerView does not put this holder in its pool to
				// reuse for other positions.
				holder.setIsRecyclable(false);
				break;
			case ITEM_TYPE_FOOTER:
				holder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.a5m, null));
				break;
		};
		return holder;
	}

	public int getAudienceCount() {
		return Utils.getListSize(audiences);
	}

	public void setHideTitleCard(boolean hide) {
		this.hideTitleCard = hide;
	}

	public void setOnAudienceClickListener(LiveAudienceAdapter.OnAudienceClickListener listener) {
		this.clickListener = listener;
	}
	// Shows at most the first ten audiences
	public void setData(List<AuchorBean> items) {
		// subList returns a view backed by the caller's list rather than a copy; for example, 15
		// entries become entries 0 to 9 of that same list.
		if (items != null && items.size() > 10) {
			audiences = items.subList(0, 10);
		} else {
			audiences = items;
		}
		// A full refresh is needed because both the rows and the footer count depend on the whole
		// list.
		notifyDataSetChanged();
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		private TextView countText;

		FooterViewHolder(View itemView) {
			super(itemView);
			countText = (TextView) itemView.findViewById(R.id.ekc);
		}

		public void bindCount() {
			if (audiences == null) {
				return;
			}
			itemView.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
			int count = Utils.getListSize(audiences);
			// Since setData keeps at most ten entries, count reaches 10 only when ten or more were
			// passed, and that case uses a different string resource from smaller counts.
			if (count >= 10) {
				countText.setText(StringUtils.getString(R.string.k2, count));
			} else {
				countText.setText(StringUtils.getString(R.string.k3, count));
			}
			// An empty list still sets the text, then hides the footer.
			if(audiences.isEmpty()){
				itemView.setVisibility(View.GONE);
			}
		}
	}

	public static class AudienceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private GoldBorderRoundedView avatarView;
		private UserLevelView levelView;
		private TextViewWithFont nameView;
		private View knightView;
		private KnightGroupLevelHolder knightHolder;
		private FansGroupLevelLabelV2 fansGroupLabel;
		private ImageView nobleIcon;
		private TitleCardView titleCardView;
		private RoundedImageView roleIconView;
		private AuchorBean audience;
		private View contributeLayout;
		private TextView contributeText;
		private TextView contributeTitle;
		private LiveAudienceAdapter.OnAudienceClickListener clickListener;
		private boolean hideTitleCard;
		private AudienceView audienceView;
		/**
		 * Fixed pixel width reported to AudienceView for the boss club label, since that label is
		 * not measured here.
		 */
		private final int bossClubWidth = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.dg);
		private BossClubLabelView bossClubLabel;
		AudienceViewHolder(View itemView, boolean hideCard, LiveAudienceAdapter.OnAudienceClickListener listener) {
			super(itemView);
			audienceView = (AudienceView) itemView.findViewById(R.id.bp3);
			nobleIcon = (ImageView) itemView.findViewById(R.id.a0f);
			avatarView = (GoldBorderRoundedView) itemView
					.findViewById(com.qihoo.qchatkit.R.id.img_icon);
			levelView = (UserLevelView) itemView
					.findViewById(com.qihoo.qchatkit.R.id.user_level_view);
			nameView = (TextViewWithFont) itemView.findViewById(R.id.ekf);
			knightView = itemView.findViewById(R.id.ar0);
			 bossClubLabel = itemView.findViewById(R.id.nj);
			fansGroupLabel=itemView.findViewById(R.id.amj);
			 titleCardView=itemView.findViewById(R.id.iu);
			 roleIconView = itemView.findViewById(R.id.c89);
			contributeLayout = itemView.findViewById(R.id.bmz);
			contributeText = itemView.findViewById(R.id.e43);
			contributeTitle = itemView.findViewById(R.id.a_b);
			// Both the whole row and the avatar send their clicks to onClick.
			itemView.setOnClickListener(this);
			avatarView.setOnClickListener(this);

			hideTitleCard=hideCard;
			clickListener=listener;

			knightHolder = new KnightGroupLevelHolder(knightView);
			knightHolder.setLabelHeight(17.0F);

			knightHolder.setTextSize(9);
			bossClubLabel.setTextSize(8.0F);
		}

		/**
		 * Chooses at most one label, in priority order: none for mystery users, then the knight
		 * label when a knight entry exists and knight_status is 2, then the boss club label, then
		 * the fans group label. Each branch hides the other labels and mirrors its choice, with a
		 * width where needed, into audienceView, so that view's onMeasure counts only the labels
		 * that are shown.
		 */
		public void bind(AuchorBean item) {
			if (item == null) {
				itemView.setVisibility(View.GONE);
			} else {
				itemView.setVisibility(View.VISIBLE);
			}
			audience = item;
			avatarView.setAuthor(item, null, 0, 0);
			boolean showActor = false;
			int showLevel = item.level;
			NobleBean noble = item.noble;
			// Mystery users hide their labels and noble icon
			if (noble != null && noble.mystery_online) {
				showActor = true;
				// 999 marks the mystery case for the noble icon check further down; levelView
				// takes its level from item.getShowLevel() instead.
				showLevel = 999;
			}
			levelView.setLevel(item.getShowLevel(), item.isOfficial(), item.isVIPClub(), item.isMysteryOnline());
			nameView.setText(item.getVerifiedName());

			ClubBean club = audience.club;
			BossClubInfo bossClubInfo = audience.bossClubInfo;
			KnightBean knight = audience.spanKnight;

			if(showActor){
				fansGroupLabel.setVisibility(View.GONE);
				audienceView.setFansGroupLevel(false);
				knightView.setVisibility(View.GONE);
				audienceView.setKnight(false, 0);
				bossClubLabel.setVisibility(View.GONE);
				audienceView.setBossClub(false , 0);
			} else if(knight!=null&&audience.knight_status==2) {


				fansGroupLabel.setVisibility(View.GONE);
				audienceView.setFansGroupLevel(false);
				bossClubLabel.setVisibility(View.GONE);
				audienceView.setBossClub(false , 0);
				knightView.setVisibility(View.VISIBLE);
				// bindLabel returns the label's width, which AudienceView adds to its fit check.
				int width = knightHolder.bindLabel(knight.clubName, knight.levelIconColor, knight.levelIcon);

				audienceView.setKnight(true, width);
			} else if (bossClubInfo != null) {
				knightView.setVisibility(View.GONE);
				audienceView.setKnight(false, 0);
				fansGroupLabel.setVisibility(View.GONE);
				audienceView.setFansGroupLevel(false);
				bossClubLabel.setVisibility(View.VISIBLE);
				audienceView.setBossClub(true , bossClubWidth);
				bossClubLabel.bindLabel(new BossClubLabelView.BossClubLabel(bossClubInfo.status == 1, bossClubInfo.level, bossClubInfo.name));

			} else if (club != null) {
				knightView.setVisibility(View.GONE);
				audienceView.setKnight(false, 0);
				bossClubLabel.setVisibility(View.GONE);
				audienceView.setBossClub(false , 0);
				fansGroupLabel.setVisibility(View.VISIBLE);
				boolean vip_user = club.vip_user;
				String labelName = club.getLabelName();
				fansGroupLabel.bindLabel(club.member_level, labelName, vip_user);
				audienceView.setFansGroupLevel(true);
			} else {
				fansGroupLabel.setVisibility(View.GONE);
				audienceView.setFansGroupLevel(false);
				knightView.setVisibility(View.GONE);
				audienceView.setKnight(false, 0);
				bossClubLabel.setVisibility(View.GONE);
				audienceView.setBossClub(false , 0);
			}
			// Shown only when the card is valid and the adapter has not asked to hide title cards.
			if(audience!=null&&audience.isTitleCardValid()&&!hideTitleCard){
				titleCardView.setVisibility(View.VISIBLE);
				titleCardView.setTitleCard(audience.getTitleCardBean());
				audienceView.setTitleCard(true);
			}else {
				titleCardView.setVisibility(View.GONE);
				audienceView.setTitleCard(false);
			}

			if (audience != null && !TextUtils.isEmpty(audience.role_icon)) {
				roleIconView.setVisibility(View.VISIBLE);
				FrescoImageLoader.getInstance().displayImage(roleIconView, audience.role_icon, "user_avatar");
				audienceView.setRoleIcon(true);
			} else {
				roleIconView.setVisibility(View.GONE);
				audienceView.setRoleIcon(false);
			}

			// Uses the 999 mark set above, so mystery users never show a noble icon even when
			// their noble id has one.
			if (audience != null && showLevel != 999) {
				if (NobilityManager.getInstance().hasNobleIcon(audience.getNobleId())) {
					nobleIcon.setVisibility(View.VISIBLE);
					int icon = NobilityManager.getInstance().getNobleIconResId(audience.getNobleId());
					nobleIcon.setImageResource(icon);
					audienceView.setNoble(true);
				} else {
					nobleIcon.setVisibility(View.GONE);
					audienceView.setNoble(false);
				}
			} else {
				nobleIcon.setVisibility(View.GONE);
				audienceView.setNoble(false);
			}

			// A negative score hides the contribution line, while zero still shows it; a score
			// above 99999999 shows the capped text, so 100000000 gives the capped text and 42
			// gives "42" with the suffix.
			if (audience != null && audience.contribute_score >= 0) {
				contributeLayout.setVisibility(View.VISIBLE);
				if (audience.contribute_score > 99999999L) {
					contributeText.setText("99999999+豆");
				} else {
					contributeText.setText(audience.contribute_score + "豆");
				}
				contributeTitle.setText("当日贡献:");
			} else {
				contributeLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// Ignores clicks until a listener is set and a row has been bound.
			if(clickListener != null&&audience != null){
				clickListener.onAudienceClick(audience);
			}
		}
	}
}
