/*
 * Lists followed users, each row with a notification switch. getView reuses rows through a Holder
 * stored in the row's tag, and bindView fills the avatar, name, description, level and switch
 * image from an AuchorBean. A switch tap works out the new setting, tells the listener and sends
 * it to the server. A tap on the rest of the row opens that user's personal page with request code
 * 1001.
 */
package com.ixvavan.kuaiya.me;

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
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.knightgroup.view.UserLevelView;
import com.ixvavan.kuaiya.R;
import com.bralefen.profile.ta.PersonalActivity;

import java.util.List;

public class ListAdapterFocusForNotification extends BaseAdapter{

	private LayoutInflater inflater = null;
	private List<AuchorBean> data = null;
	private Context context;
	private int maxTextWidth;

	public ListAdapterFocusForNotification(Context context, List<AuchorBean> data)
    {
        this.context=context;
		this.data=data;
		inflater = LayoutInflater.from(context);
		// Screen width minus 220dp caps the name's width; on a screen narrow enough to make this
		// zero or less, no cap is applied.
		maxTextWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220f);
    }

	@Override
	public int getCount() {
		// Assumes the list passed to the constructor is non-null.
		return data.size();
	}

	@Override
	public AuchorBean getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position >= 0 && position < data.size()) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		final AuchorBean author = getItem(position);
		Holder holder = null;
		if (convertView == null)
        {
			holder = new Holder();
			// Inflated with a null parent, so layout params come from the inflater's defaults
			// rather than the list view.
			convertView = inflater.inflate(R.layout.z8, null);
			holder.container = convertView.findViewById(R.id.b89);
			holder.avatarView = (RoundedImageView) convertView
					.findViewById(R.id.ayj);
			holder.nameView = (TextViewWithFont) convertView
					.findViewById(R.id.dd1);
			holder.levelView = (UserLevelView) convertView
					.findViewById(R.id.ae7);
			holder.noticeSwitch = (ImageView) convertView
					.findViewById(R.id.ax5);
			holder.descView = (TextViewWithFont) convertView
					.findViewById(R.id.d9j);
			if (maxTextWidth > 0) {
				holder.nameView.setMaxWidth(maxTextWidth);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		bindView(holder, author, position);

		convertView.setTag(holder);

		return convertView;
	}

	private void bindView(Holder holder, final AuchorBean author, int position) {
		FrescoImageLoader.getInstance().displayImage(holder.avatarView, author.avatar, "user_avatar");
		holder.avatarView.setVerifiedAndMedal(author.getVerifiedType(), author.getTuHaoMedal());

		holder.nameView.setText(author.getVerifiedName());

		String des = author.getVerifiedDes();
		holder.descView.setText(des);
		// An empty description hides the line entirely instead of leaving a blank row.
		if (TextUtils.isEmpty(des)) {
			holder.descView.setVisibility(View.GONE);
		} else {
			holder.descView.setVisibility(View.VISIBLE);
		}

		holder.levelView.setLevel(author.level, author.isOfficial());

		// Notice on shows b5y and off shows b5x, the same drawables GuardRankActivity uses for its
		// toggle.
		if (author.notice) {

			holder.noticeSwitch.setImageResource(R.drawable.b5y);
		} else {
			holder.noticeSwitch.setImageResource(R.drawable.b5x);
		}
		holder.noticeSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The value sent is the opposite of the current one: on sends "N", off sends "Y".
				// Turning it on is refused while system notifications are disabled; then only
				// onNotificationDisabled runs and nothing is sent.
				String notice="Y";
				if (author.notice) {
					notice="N";
				}else {
					// 系统通知权限关闭时交给外部处理
					if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
						if (listener!=null) {
							listener.onNotificationDisabled();
						}
						return;
					}
				}
				if (listener!=null) {
					listener.onNoticeChanged(!author.notice);
				}
				// Sent with no callback, so the result of the request is not reported back to this
				// adapter.
				UserHttpManager.getInstance().setFollowNotice(author.uid, notice, null);
			}
		});
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalActivity.launchForResult(context, author.uid, 1001);
			}
		});
	}
	private class Holder
    {
		View container;
		RoundedImageView avatarView;
		TextViewWithFont nameView;
		TextViewWithFont descView;
		UserLevelView levelView;
		ImageView noticeSwitch;
    }
	/**
	 * May be null; each use above checks it before calling.
	 */
	public NoticeChangeListener listener;
	public void setNoticeChangeListener(NoticeChangeListener listener) {
		this.listener=listener;
	}
	/**
	 * Receives the requested new notice state, or a signal that system notifications are off and
	 * the request was not sent.
	 */
	interface NoticeChangeListener{
		void onNoticeChanged(boolean open);
		void onNotificationDisabled();
	}
}
