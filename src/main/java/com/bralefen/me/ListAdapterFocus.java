/*
 * Turns a list of AuchorBean users into list rows showing avatar, level, name, description, gender
 * icon, last live text and a follow control. getView inflates or reuses a row and caches its
 * subviews in a Holder, then bindItem fills them from the item at that position. The selectable
 * flag switches rows between two modes. In browsing mode, row and avatar taps open the user's
 * profile through itemClickListener. In selection mode, each followed user gets a checkbox that
 * adds or removes its uid in selectedUids and notifies itemDataSelectedListener. Calling
 * detachContext stops further binding and any profile or login navigation.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.LivePowerRoundedView;
import com.bralefen.views.TextViewWithFont;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAdapterFocus extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<AuchorBean> items = null;
	private Context context;
	private boolean selectable = false;
	/**
	 * Called after every checkbox change in selection mode; may be null, in which case changes are
	 * only recorded.
	 */
	public MyFollowListView.ItemDataSelectedListener itemDataSelectedListener = null;
	/**
	 * Uids checked while selectable is true; only the keys matter and every value is true. Cleared
	 * when selection mode is turned off, and read back through getSelectedUids.
	 */
	private Map<String, Boolean> selectedUids = new HashMap<>();
	/**
	 * Upper bound for the name width in pixels; bindItem subtracts each row's live text width from
	 * it.
	 */
	private int maxNameWidth;

	/**
	 * Subviews of one row, looked up once when the row is inflated and stored as its tag, so
	 * recycled rows skip findViewById.
	 */
	private class Holder {
		View container;
		LivePowerRoundedView levelView;
		GoldBorderRoundedView avatarView;
        ImageView followButton;
		TextView followedView;
		CheckBox selectCheckBox;
		TextViewWithFont nameView;
		TextViewWithFont descView;
        ImageView genderView;
        TextView liveTagView;
        TextView liveTextView;
        View divider;
    }

	/**
	 * Applied once to each newly inflated description view.
	 */
	private int maxDescWidth;

	public ListAdapterFocus(Context context, List<AuchorBean> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		// Example: on a 1080-pixel screen where 220 dp is 660 px and 160 dp is 480 px, names get
		// at most 420 px and descriptions 600 px. A zero or negative result is skipped by the
		// later > 0 checks.
		maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
		maxDescWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(160);
	}

	/**
	 * Returns null for positions outside 0..size-1 instead of throwing.
	 */
	public AuchorBean getItem(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	/**
	 * Copies the keys into a new list in HashMap order, which is not fixed; an empty list means
	 * nothing is selected.
	 */
	public List<String> getSelectedUids() {
		List<String> uids = new ArrayList<>();
		for (Map.Entry<String, Boolean> entry : selectedUids.entrySet()) {
			uids.add(entry.getKey());
		}
		return uids;
	}

	/**
	 * After this, bindItem and the click listeners return early instead of using the context.
	 */
	public void detachContext() {
		this.context = null;
	}

	public void setItemDataSelectedListener(MyFollowListView.ItemDataSelectedListener listener) {
		this.itemDataSelectedListener = listener;
	}

	/**
	 * The position doubles as the id, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// A recycled convertView keeps the previous row's state, so bindItem must reset every
			// view it changes.
			v = inflater.inflate(R.layout.a4q, null);
			holder.container = v.findViewById(R.id.bmw);
			holder.levelView = (LivePowerRoundedView) v.findViewById(R.id.bvd);
			holder.avatarView = (GoldBorderRoundedView) v.findViewById(R.id.jj);
			holder.selectCheckBox = (CheckBox) v.findViewById(com.qihoo.qchatkit.R.id.tv_select);
			holder.nameView = (TextViewWithFont) v.findViewById(R.id.eaw);
			holder.followButton = (ImageView) v.findViewById(R.id.arr);
			holder.followedView = (TextView) v.findViewById(R.id.arq);
			holder.descView = (TextViewWithFont) v.findViewById(R.id.e50);
			holder.genderView = (ImageView) v.findViewById(R.id.eev);
			holder.liveTagView = (TextView) v.findViewById(R.id.bht);
			holder.liveTextView = (TextView) v.findViewById(R.id.e_l);
			holder.divider = v.findViewById(R.id.dzh);
			if (maxDescWidth > 0) {
				holder.descView.setMaxWidth(maxDescWidth);
			}
			// Starts with no checked-change listener; bindItem attaches one on each bind.
			holder.selectCheckBox.setOnCheckedChangeListener(null);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (Holder) v.getTag();
		}

		// Only the first row shows its divider.
		if (position == 0) {
			holder.divider.setVisibility(View.VISIBLE);
		}else {
			holder.divider.setVisibility(View.GONE);
		}

		AuchorBean data = getItem(position);
		bindItem(holder, data, position);
		return v;
	}

	private void bindItem(Holder holder, final AuchorBean author, int position) {
		// With no context nothing is bound, since the description fallback needs
		// context.getString.
		if (context == null) {
			return;
		}
		holder.avatarView.setAuthor(author, false, false);
		holder.levelView.setAuthorBean(author);
		holder.nameView.setText(author.getVerifiedName());
		String desc = author.getVerifiedDes();

		if (selectable) {
			holder.selectCheckBox.setVisibility(View.VISIBLE);
			// Widens the checkbox hit area by 20 dp on each side once layout has run.
			expandTouchArea(holder.selectCheckBox, DisplayUtils.dip2px(20));
			// A new listener is attached on each bind so it captures this row's author. It is set
			// before setChecked below, so restoring the stored state can also trigger it; that
			// only re-puts or removes the same uid and notifies the listener.
			holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectedUids.put(author.uid, true);
					} else {
						selectedUids.remove(author.uid);
					}
					if (itemDataSelectedListener != null) {
						itemDataSelectedListener.onItemDataSelected();
					}
				}
			});
			if (selectedUids.size() > 0 && selectedUids.containsKey(author.uid)) {
				holder.selectCheckBox.setChecked(true);
			} else {
				holder.selectCheckBox.setChecked(false);
			}

			// In selection mode the row and avatar click listeners are removed, so taps only
			// toggle the checkbox.
			holder.container.setOnClickListener(null);
			holder.avatarView.setOnClickListener(null);
		} else {
			holder.selectCheckBox.setVisibility(View.GONE);
			holder.avatarView.setOnClickListener(itemClickListener);
			holder.container.setOnClickListener(itemClickListener);
		}

		// Compared case-insensitively; any other value, including null, hides the icon.
		if ("F".equalsIgnoreCase(author.gender)) {
			holder.genderView.setVisibility(View.VISIBLE);
			holder.genderView.setImageResource(R.drawable.bd9);
		} else if ("M".equalsIgnoreCase(author.gender)) {
			holder.genderView.setVisibility(View.VISIBLE);
			holder.genderView.setImageResource(R.drawable.bd_);
		} else {
			holder.genderView.setVisibility(View.GONE);
		}
		// A null or empty description falls back to a default string resource.
		if (TextUtils.isEmpty(desc)) {
			holder.descView.setText(context.getString(com.qihoo.qchatkit.R.string.desc_default_text));
		} else {
			holder.descView.setText(desc);
		}
		// These tags carry the author to itemClickListener.
		holder.avatarView.setTag(author);
		holder.container.setTag(author);
		// levelView is hidden for users with a feed and shown otherwise; both branches are set
		// because recycled rows keep their earlier visibility.
		if (author.feed != null) {
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.levelView.setVisibility(View.INVISIBLE);
		} else {
			holder.levelView.setVisibility(View.VISIBLE);
		}
		holder.liveTagView.setVisibility(View.GONE);
		String liveText = "";
		int liveTextWidth = 0;
		// Live text appears only for users with a feed and a non-empty last_live_text; otherwise
		// it is cleared so a recycled row does not keep old text.
		if ((author.feed == null) || TextUtils.isEmpty(author.last_live_text)) {
			holder.liveTextView.setText(liveText);
			liveTextWidth = 0;
		} else {
			liveText = author.last_live_text;
			holder.liveTextView.setText(liveText);
			Paint p = holder.liveTextView.getPaint();
			float liveTextWidthFloat = p.measureText(liveText);
			liveTextWidth = (int)liveTextWidthFloat;
		}
		// The name gives up the live text's width. Example: with maxNameWidth 420 and live text
		// measuring 120.7 px, truncated to 120, the name is capped at 300 px.
		if(maxNameWidth > 0) {
			holder.nameView.setMaxWidth(maxNameWidth - liveTextWidth);
		}

		// is_hide shows the followed label instead of the follow button; the checkbox keeps the
		// visibility set above.
		if (author.is_hide) {
			holder.followedView.setVisibility(View.VISIBLE);
			holder.followButton.setVisibility(View.GONE);
		}else {
			holder.followButton.setVisibility(View.VISIBLE);
			holder.followedView.setVisibility(View.GONE);
			// In selection mode only followed users can be checked. For other users the checkbox
			// is INVISIBLE, so it still takes up its space, and disabled.
			if (author.followed) {
				holder.followButton.setEnabled(false);
				if (selectable) {
					holder.selectCheckBox.setVisibility(View.VISIBLE);
					holder.selectCheckBox.setEnabled(true);
				}
			} else {
				holder.followButton.setEnabled(true);
				if (selectable) {
					holder.selectCheckBox.setVisibility(View.INVISIBLE);
					holder.selectCheckBox.setEnabled(false);
				}
				// The click listener is set only for users not yet followed; followed users get a
				// disabled button instead.
				holder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While selectable, taps on the follow button do nothing.
						if (selectable) {
							return;
						}
						if (UserUtilsLite.isLogin()) {
							UserNetHelper.followUser(author.uid, "0");
						} else {
							if (context == null) {
								return;
							}
							// The context must be an Activity here because of the cast.
							ActivityJumpUtils.jumpLoginActivity((Activity) context);
						}
					}
				});
			}
		}
	}

	/**
	 * Posting to the parent defers the work until after layout, so getHitRect returns the child's
	 * real bounds. The rectangle then grows by expandSize on all four sides: a 40x40 px box with
	 * expandSize 60 becomes 160x160 px. The parent holds a single touch delegate, so a later call
	 * for another child of the same parent replaces this one. The child must already be attached
	 * to a View parent.
	 */
	public static void expandTouchArea(final View child,final int expandSize){
		final View parent = (View) child.getParent();
			parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				child.getHitRect(bounds);
				bounds.top -= expandSize;
				bounds.bottom += expandSize;
				bounds.left -= expandSize;
				bounds.right += expandSize;
				parent.setTouchDelegate(new TouchDelegate(bounds, child));
			}
		});
	}

	/**
	 * Leaving selection mode drops every selected uid. notifyDataSetChanged then rebinds the
	 * visible rows so checkboxes and click listeners match the new mode.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		if (!selectable) {
			this.selectedUids.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Opens the profile of the author stored in the clicked view's tag; untagged views and taps
	 * after detachContext are ignored.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if (o == null) {
				return;
			}
			AuchorBean data = (AuchorBean) o;
			if (context == null) {
				return;
			}

			PersonalActivity.launch(context,  data.uid, "", 1001);
		}
	};

}
