/*
 * Shows one switch for hiding the user's guard rank, backed by the locally stored value in
 * UserUtils. The stored value uses 1 for hidden (switch on, sent as "Y") and 2 for shown (switch
 * off). onCreate paints the switch from that value. Each tap flips it, repaints, shows a toast and
 * saves the setting to the server along with the device's timezone offset.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.base.BaseActivity;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.qihoo.qchat.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class GuardRankActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView toggleView;
	private TopBarView topBar;

	@Override
	public void onClick(View v) {
		if (v.getId() == com.ixvavan.kuaiya.R.id.dya) {// 隐藏守护榜开关
			LivingLog.info("liming",
					"onclick---SettingHiddenGuardRank=="
							+ UserUtils.getHiddenGuardRank());
			toggleHiddenGuardRank();
		}
	}

	/**
	 * 切换隐藏守护榜设置并同步到服务端
	 */
	private void toggleHiddenGuardRank() {
		// Without a network, neither the local value nor the server is touched.
		if (!HttpUtilsLite.isNetworkAvailable(GuardRankActivity.this)) {
			ToastUtils.showToastRes(GuardRankActivity.this,
					R.string.network_disabled);
			return;
		}

		// A stored 0 matches neither branch, so the value and icon stay unchanged while the
		// request below still sends "N".
		if (UserUtils.getHiddenGuardRank() == 1) {
			UserUtils.setHiddenGuardRank(2);
			toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
			ToastUtils
					.showToast(getApplicationContext(),
							StringUtils
									.getString(com.ixvavan.kuaiya.R.string.bc_));
		} else if (UserUtils.getHiddenGuardRank() == 2) {
			UserUtils.setHiddenGuardRank(1);
			toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
			ToastUtils
					.showToast(getApplicationContext(),
							StringUtils
									.getString(com.ixvavan.kuaiya.R.string.bcb));
		}

		Map<String, String> params = new HashMap<String, String>();
		if (UserUtils.getHiddenGuardRank() == 1) {
			params.put("option_hidden_guard_rank", "Y");
		} else {
			params.put("option_hidden_guard_rank", "N");
		}
		// The raw offset in milliseconds is cut to whole hours by integer division, with a forced
		// sign, e.g. 28800000 ms gives "+8" and -18000000 ms gives "-5". A raw offset leaves out
		// daylight saving time.
		String timezone = String
				.format("%+d", TimeZone.getDefault().getRawOffset() / 1000
						/ 60 / 60);
		params.put("timezone", timezone);
		LivingLog.info("liming",
				"update---SettingHiddenGuardRank=="
						+ UserUtils.getHiddenGuardRank());
		UserNetHelper.saveSettings(params);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ixvavan.kuaiya.R.layout.bz);

		toggleView = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.dya);
		toggleView.setOnClickListener(this);
		topBar = (TopBarView) findViewById(com.ixvavan.kuaiya.R.id.ceb);
		topBar.titleText
				.setText(StringUtils
						.getString(com.ixvavan.kuaiya.R.string.bci));
		topBar.leftButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GuardRankActivity.this.finish();
					}
				});

		// A stored 0 keeps the switch image from the layout.
		if (UserUtils.getHiddenGuardRank() != 0) {
			if (UserUtils.getHiddenGuardRank() == 1) {
				toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
			} else if (UserUtils.getHiddenGuardRank() == 2) {
				toggleView
						.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
			}
		}

	}

}
