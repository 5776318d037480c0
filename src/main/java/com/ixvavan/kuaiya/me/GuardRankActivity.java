/*
 * A screen with one toggle that hides or shows the user's guard rank. onCreate picks the icon from
 * the stored setting, where 2 shows b5x and 1 shows b5y. A tap flips the stored value between 1
 * and 2, updates the icon, shows a toast, and then sends the setting to the server along with a
 * timezone offset.
 */
package com.ixvavan.kuaiya.me;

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
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class GuardRankActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView topBar;

	private ImageView rankIcon;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.d52)
		{
			LivingLog.i("devuser", "onclick---SettingHiddenGuardRank==" + UserUtils.getHiddenGuardRank());
			toggleHiddenRank();
		}
	}

	private void toggleHiddenRank() {
		// Offline taps only show a toast; neither the stored value nor the server is changed.
		if (!HttpUtilsLite.isNetworkAvailable(GuardRankActivity.this)) {
			ToastUtils.showToastRes(GuardRankActivity.this, R.string.bce);
			return;
		}
		// A stored value other than 1 or 2 is left as is, yet the request below still goes out and
		// sends "N".
		if (UserUtils.getHiddenGuardRank() == 1) {
			UserUtils.setHiddenGuardRank(2);
			rankIcon.setImageResource(R.drawable.b5x);
			ToastUtils.showToast(getApplicationContext(),
					StringUtils.getString(R.string.b5y, new Object[0]));
		} else if (UserUtils.getHiddenGuardRank() == 2) {
			UserUtils.setHiddenGuardRank(1);
			rankIcon.setImageResource(R.drawable.b5y);
			ToastUtils.showToast(getApplicationContext(),
					StringUtils.getString(R.string.b60, new Object[0]));
		}
		Map<String, String> param = new HashMap<String, String>();

		if (UserUtils.getHiddenGuardRank() == 1) {

			// Stored value 1 is sent as "Y" and anything else as "N".
			param.put("option_hidden_guard_rank", "Y");
		} else {
			param.put("option_hidden_guard_rank", "N");

		}
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		// Raw offset in milliseconds, divided down to whole signed hours. Example: 28800000 ms
		// gives "+8"; a 19800000 ms zone gives 330 minutes, which truncates to "+5".
		param.put("timezone", String.format("%+d", offset / 1000 / 60 / 60));
		LivingLog.i("devuser", "update---SettingHiddenGuardRank==" + UserUtils.getHiddenGuardRank());
		UserNetHelper.modifyUserSettings(param);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp);
		rankIcon = (ImageView) findViewById(R.id.d52);
		rankIcon.setOnClickListener(this);
		topBar = (TopBarView) findViewById(R.id.bt_);
		topBar.titleView.setText(StringUtils.getString(R.string.b67, new Object[0]));
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A value other than 1 or 2 leaves the icon as the layout sets it.
		if (UserUtils.getHiddenGuardRank() == 2) {
			rankIcon.setImageResource(R.drawable.b5x);
		} else if (UserUtils.getHiddenGuardRank() == 1) {
			rankIcon.setImageResource(R.drawable.b5y);
		} 
	}
	

}
