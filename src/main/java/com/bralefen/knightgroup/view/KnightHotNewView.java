/*
 * Shows one hot-news entry, its HTML content rendered with Html.fromHtml above its add time,
 * inflated into this ConstraintLayout. bindNews installs a click handler only when the entry has a
 * URL, and the handler opens that URL as a VIEW intent. For live-room URLs it first compares the
 * liveid query parameter with the liveId given through setLiveId. It also blocks the jump while
 * AppEnvLite reports that the user is living.
 */
package com.bralefen.knightgroup.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightNews;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

public class KnightHotNewView extends ConstraintLayout {

	private TextView contentView;
	private TextView timeView;

	/**
	 * Id of the live room this view is shown in, set before bindNews so the click handler can spot
	 * a link to that same room.
	 */
	private String liveId;

	public KnightHotNewView(Context context) {
		super(context);
		initView(context);
	}

	public KnightHotNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_knight_hot_new, this, true);
		contentView = (TextView) findViewById(R.id.tv_content);
		timeView = (TextView) findViewById(R.id.tv_time);
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public void bindNews(KnightNews news) {
		if (news == null) {
			return;
		}
		contentView.setText(Html.fromHtml(news.content));
		timeView.setText(news.addtime);

		// Each bind replaces the listener and an empty URL clears it, so a recycled view never
		// keeps the previous entry's link.
		if (!TextUtils.isEmpty(news.url)) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(news.url)) {
						if (news.url.contains("bralefen.com/goto/live")) {
							try {
								String liveid = Uri.parse(news.url).getQueryParameter("liveid");
								// A link to the room already open shows a toast instead of
								// reopening it.
								if (!TextUtils.isEmpty(liveId) && liveId.equals(liveid)) {
									ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.already_in_current_live));
									return;
								}
								if (AppEnvLite.isLiving() && !TextUtils.isEmpty(liveid)) {
									ToastUtils.showToast(AppEnvLite.getContext(), "请专心直播哦");
									return;
								}
							} catch (Exception e) {
								// A failure during these checks is only logged, and the URL is
								// still opened below.
								LivingLog.error("knight_group", e.getMessage());
							}
						}
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse(news.url));
						// NEW_TASK lets the start work from whatever Context the view was inflated
						// with; a failure to start is caught and logged.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getContext().startActivity(intent);
						} catch (Exception e) {
							LivingLog.error("knight_group", "hall scheme url=" + news.url + ", error:" + e.getMessage());
						}
					}
				}
			});
		} else {
			setOnClickListener(null);
		}
	}
}
