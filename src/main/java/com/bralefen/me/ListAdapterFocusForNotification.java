/*
 * Turns a list of AuchorBean users into rows with avatar, level, name, description and a
 * live-notice toggle. getView inflates or reuses a row with a cached Holder, and bindItem fills it
 * and attaches click listeners. Tapping the row opens the user's profile. Tapping the toggle asks
 * the server to switch that user's notice and reports the change through NoticeChangeListener; if
 * app notifications are blocked at the system level, it reports that instead.
 */
package com.bralefen.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.knightgroup.view.UserLevelView;
import com.qihoo.qchatkit.R;

import java.util.List;

public class ListAdapterFocusForNotification extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<AuchorBean> items = null;
	private Context context;
	/**
	 * Optional; when it is null, toggle taps still send the request but report nothing.
	 */
	public NoticeChangeListener noticeChangeListener;
	private int maxNameWidth;

	/**
	 * onNotificationDisabled fires when turning a notice on is refused because app notifications
	 * are off; onNoticeChanged receives the requested new state before the request is sent.
	 */
	interface NoticeChangeListener {
		void onNotificationDisabled();
		void onNoticeChanged(boolean on);
    }

    private class Holder {
        View container;
		RoundedImageView avatarView;
		UserLevelView levelView;
		TextViewWithFont nameView;
		TextViewWithFont descView;
		ImageView noticeToggle;
    }

	public ListAdapterFocusForNotification(Context context, List<AuchorBean> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		// Applied as the name's max width only when positive, once per inflated row.
		maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
	}

	public AuchorBean getItem(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	public void setNoticeChangeListener(NoticeChangeListener listener) {
		this.noticeChangeListener = listener;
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
			v = inflater.inflate(com.ixvavan.kuaiya.R.layout.a4s, null);
			holder.container = v.findViewById(com.ixvavan.kuaiya.R.id.bmw);
			holder.avatarView = (RoundedImageView)v.findViewById(com.ixvavan.kuaiya.R.id.b_j);
			holder.nameView = (TextViewWithFont)v.findViewById(com.ixvavan.kuaiya.R.id.eaw);
			holder.levelView = (UserLevelView)v.findViewById(com.ixvavan.kuaiya.R.id.ams);
			holder.noticeToggle = (ImageView)v.findViewById(com.ixvavan.kuaiya.R.id.b89);
			holder.descView = (TextViewWithFont) v.findViewById(com.ixvavan.kuaiya.R.id.e50);
			if(maxNameWidth > 0) {
				holder.nameView.setMaxWidth(maxNameWidth);
			}
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (Holder) v.getTag();
		}

		AuchorBean data = getItem(position);
		bindItem(holder, data, position);
		v.setTag(holder);
		
		return v;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void bindItem(Holder holder, final AuchorBean author, int position) {
		FrescoImageLoader.getInstance().displayImage(holder.avatarView, author.avatar, "user_avatar");
		holder.avatarView.setVerifiedAndMedal(author.getVerifiedType(), author.getTuHaoMedal());
		holder.nameView.setText(author.getVerifiedName());
		String desc = author.getVerifiedDes();
		holder.descView.setText(desc);
		// Empty descriptions are hidden so the row leaves no blank line.
		if (TextUtils.isEmpty(desc)) {
			holder.descView.setVisibility(View.GONE);
		} else {
			holder.descView.setVisibility(View.VISIBLE);
		}
		holder.levelView.setLevel(author.getShowLevel(), author.isOfficial(), author.isVIPClub(),
				author.isMysteryOnline());
		// The image reflects author.notice at bind time. The click handler changes neither the
		// image nor the field, so the image updates only when rows are rebound with new data.
		if (author.notice) {
			holder.noticeToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
		}else {
			holder.noticeToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
		}
		holder.noticeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String param;
				// Turning a notice off sends "N" with no further checks. Turning it on with "Y"
				// first requires app notifications to be enabled; otherwise the listener is told
				// and no request is sent.
				if (author.notice) {
					param = "N";
				}else {
					if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
						if (noticeChangeListener != null) {
							noticeChangeListener.onNotificationDisabled();
						}
						return;
					}
					param = "Y";
				}
				if (noticeChangeListener != null) {
					noticeChangeListener.onNoticeChanged(!author.notice);
				}
				// null is passed as the third argument, so no result is handled here.
				UserHttpManager.getInstance().setLiveNotice(author.uid, param, null);
			}
		});
		// A new listener on each bind captures this row's author for the profile launch.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalActivity.launch(context,  author.uid, "", 1001);
			}
		});
	}
}
