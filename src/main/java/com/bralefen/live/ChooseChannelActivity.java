/*
 * Screen that lists live channels and returns the one the user taps. Channel data comes from
 * LiveChannelManager's cached info, or from a request when that cache is empty. Three helpers
 * switch between the loading, error and content states, and the error view's retry button sends
 * the request again. The current selection arrives and leaves under the selected_channel_key
 * extra. Dialog-disturb state 12 is set while the screen is resumed and cleared on pause.
 */
package com.bralefen.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseChannelActivity extends BaseActivity {

	private List<LiveChannelItemView> itemViews = new ArrayList<LiveChannelItemView>();
	LiveChannelInfo channelInfo;

	private String selectedChannel;

	private ViewLoading loadingView;

	private ViewError errorView;

	private LinearLayout contentLayout;

	/**
	 * Always returns RESULT_OK with the current selection, so leaving with back sends the channel
	 * that came in, which is null if none was passed.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("selected_channel_key", selectedChannel);
		setResult(RESULT_OK, i);
		super.onBackPressed();
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping a channel marks it on every item view, then closes the screen through
			// onBackPressed so the result is set.
			if (v instanceof LiveChannelItemView) {
				LiveChannelItem item = ((LiveChannelItemView) v).getChannelItem();
				if (item != null) {
					selectedChannel = item.cname;

					for (LiveChannelItemView itemView : itemViews) {
						itemView.updateSelection(selectedChannel);
					}
					onBackPressed();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b6);

		// Cached info lets the list show at once, without a request.
		channelInfo = LiveChannelManager.getInstance().getChannelInfo();

		Intent i = getIntent();
		if (i != null) {
			selectedChannel = i.getStringExtra("selected_channel_key");
		}
		loadingView = (ViewLoading) findViewById(com.qihoo.qchatkit.R.id.loading_view);

		errorView = (ViewError) findViewById(com.qihoo.qchatkit.R.id.error_view);
		// Retry shows the loading state and requests again; it is reachable only from the error
		// state.
		errorView.retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				loadChannels();
			}
		});
		contentLayout = (LinearLayout) findViewById(R.id.ch1);
		TopBarView topBarView = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.top_bar);
		topBarView.titleView.setText(StringUtils.getString(R.string.b0n));
		if (channelInfo != null) {
			showChannels();
		} else {
			showLoading();
			loadChannels();
		}
		DisplayUtils.adaptActivity(this);
		// This is set here as well as in onResume, and onPause clears it.
		DialogDisturbWatcher.getInstance().setDisturbState(12, true);
	}

	private void showChannels() {
		// Missing info or a missing list shows the error state, including after a successful
		// request that carried no channel data.
		if (channelInfo == null || channelInfo.list == null) {
			showError();
			return;
		}
		showContent();
		LinearLayout layout = (LinearLayout) findViewById(R.id.x7);
		TextView toptext = (TextView) findViewById(R.id.xc);
		// The header text is hidden when it is empty.
		if (TextUtils.isEmpty(channelInfo.toptext)) {
			toptext.setVisibility(View.GONE);
		} else {
			toptext.setVisibility(View.VISIBLE);
			toptext.setText(channelInfo.toptext);
		}
		LayoutInflater inflater = getLayoutInflater();
		for (LiveChannelItem item : channelInfo.list) {
			// Inflated against the parent for its layout params but not attached. addView at index
			// -1 then appends it at full width, and itemViews keeps each view so that a tap can
			// update them all.
			LiveChannelItemView itemView = (LiveChannelItemView) inflater.inflate(R.layout.j6, layout, false);
			itemView.setOnClickListener(itemClickListener);
			itemViews.add(itemView);
			layout.addView(itemView, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemView.bindData(item, selectedChannel);
		}
	}

	private void loadChannels() {
		LiveChannelManager.getInstance().requestChannelInfo(new LiveChannelManager.ResetCallback() {
			@Override
			public void onFailure() {
				showError();

			}

			@Override
			public void onSuccess(LiveDataInfo data) {
				// Replaces the activity's info with the response's liveTagInfo; if that is null,
				// showChannels falls through to the error state.
				channelInfo = data.liveTagInfo;
				showChannels();
			}
		});
	}

	/**
	 * After any of these three helpers, exactly one of the loading, error and content views is
	 * visible.
	 */
	private void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DialogDisturbWatcher.getInstance().setDisturbState(12, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DialogDisturbWatcher.getInstance().setDisturbState(12, true);

	}
}
