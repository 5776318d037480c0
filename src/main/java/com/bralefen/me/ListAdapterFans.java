/*
 * Backs a list of user rows, each with avatar, name, description, gender icon, live badge and
 * follow button. getView inflates a row once and caches its child views in a Holder kept as the
 * view tag. bindView then refills every field for the current user, so each conditionally set
 * field is reset in the other branch for recycled rows. One shared listener handles row taps,
 * reading the user from the row's tag to open either the live room or the profile.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.PersonFeed;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class ListAdapterFans extends BaseAdapter{
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<AuchorBean> items = null;
	private int nameMaxWidth;
	private int descMaxWidth;

	public ListAdapterFans(Context context, List<AuchorBean> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		// Width caps are the screen width minus fixed row content of 220dp for the name and 110dp
		// for the description. For example, on a 1080px screen where dip2px(220) is 660, the name
		// cap is 420px.
		nameMaxWidth =  DisplayUtils.getScreenWidth() -  DisplayUtils.dip2px(220);
		descMaxWidth =  DisplayUtils.getScreenWidth() -  DisplayUtils.dip2px(110);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public AuchorBean getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.a4p, null);
			holder.itemView = view.findViewById(R.id.bmw);
			holder.avatar = (GoldBorderRoundedView) view.findViewById(R.id.jj);
			holder.nameText = (TextViewWithFont) view.findViewById(R.id.eaw);
			holder.followButton = (ImageView) view.findViewById(R.id.arr);
			holder.descText = (TextViewWithFont) view.findViewById(R.id.e50);
			holder.genderIcon = (ImageView) view.findViewById(R.id.eev);
			holder.liveBadge = (TextView) view.findViewById(R.id.bht);
			holder.topDivider = view.findViewById(R.id.dzh);
			// Caps are applied only when positive, so on a screen narrower than the fixed margins
			// the text views keep their layout settings.
			if(nameMaxWidth > 0){
				holder.nameText.setMaxWidth(nameMaxWidth);
			}
			if(descMaxWidth > 0){
				holder.descText.setMaxWidth(descMaxWidth);
			}
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// Only the first row shows the top divider; both branches are needed because a recycled
		// view may come from any position.
		if(position == 0){
			holder.topDivider.setVisibility(View.VISIBLE);
		}else{
			holder.topDivider.setVisibility(View.GONE);
		}

		this.bindView(holder, getItem(position), position);
		return view;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the user set by bindView. A feed of type "living" opens the live room
			// through ActivityJumpCenter with its resid; anything else opens the profile with
			// request code 1002.
			AuchorBean item = (AuchorBean)v.getTag();
			if(item != null){
				PersonFeed feed = item.feed;
				if(feed != null && TextUtils.equals(feed.type, "living")){
					Intent intent = new Intent(context, ActivityJumpCenter.class);
					intent.putExtra("playtid", item.feed.resid);
					context.startActivity(intent);
				}else{
					PersonalActivity.start(context, item.uid, "", 1002);
				}
			}
		}
	};

	private void bindView(Holder holder, final AuchorBean item, int position) {
		holder.avatar.setAuthor(item, false, false);
		holder.nameText.setText(item.getVerifiedName());
		String description = item.getVerifiedDes();
		// "F" or "M" in any case shows a gender icon; any other value, null included, hides it.
		if ("F".equalsIgnoreCase(item.gender)){
			holder.genderIcon.setVisibility(View.VISIBLE);
			holder.genderIcon.setImageResource(R.drawable.bd9);
		}else if ("M".equalsIgnoreCase(item.gender)){
			holder.genderIcon.setVisibility(View.VISIBLE);
			holder.genderIcon.setImageResource(R.drawable.bd_);
		}else{
			holder.genderIcon.setVisibility(View.GONE);
		}
		// A null or empty description falls back to the default text.
		if(TextUtils.isEmpty(description)){
			holder.descText.setText(context.getString(com.qihoo.qchatkit.R.string.desc_default_text));
		}else{
			holder.descText.setText(description);
		}
		holder.itemView.setTag(item);
		holder.itemView.setOnClickListener(itemClickListener);

		PersonFeed feed = item.feed;
		boolean isLive = feed != null && TextUtils.equals(feed.type, "living");
		if (isLive) {
			holder.liveBadge.setVisibility(View.VISIBLE);
		} else {
			holder.liveBadge.setVisibility(View.GONE);
		}

		// Followed users get a disabled button. Others get a listener that follows when signed in
		// and otherwise opens login, which casts context to Activity and so needs an Activity
		// context.
		if(item.followed){
			holder.followButton.setEnabled(false);
		}else{
			holder.followButton.setEnabled(true);
			holder.followButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (UserUtilsLite.isLogin()) {
						UserNetHelper.followUser(item.uid, "0");
					} else {
						ActivityJumpUtils.jumpLoginActivity((Activity)context);
					}
				}
			});
		}

	}

	/**
	 * Child views of one inflated row, looked up once and reused each time the row is recycled.
	 */
	private class Holder {
		GoldBorderRoundedView avatar;
		TextViewWithFont nameText;
		TextViewWithFont descText;
		ImageView followButton;
		ImageView genderIcon;
		TextView liveBadge;
		View itemView;
		View topDivider;
	}
}
