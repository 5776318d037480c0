/*
 * Shows a screen with a single toggle for the student option. Turning the option off applies at
 * once. Turning it on needs confirmation in a dialog, whose OK stores the option and closes the
 * screen with RESULT_OK. The stored value is sent to the server with the timezone hour offset only
 * in onStop.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class StudentSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView toggle = null;
	private TopBarView topBar = null;
	/**
	 * Created on the first request to turn the option on and reused on later clicks.
	 */
	private CustomDialogNew confirmDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb);
		initView();
	}
	
	private void initView(){
		topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
		topBar.titleView.setText(StringUtils.getString(R.string.bck, new Object[0]));
		toggle = (ImageView) findViewById(R.id.dyc);
		if(UserUtils.isOptionStudent()){
			toggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
		}else{
			toggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
		}
		toggle.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dyc:
			// Off takes effect immediately and updates the icon; on goes through the dialog and
			// leaves the icon unchanged.
			if(UserUtils.isOptionStudent()){
				UserUtils.setOptionStudent(false);
				toggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
			}else{
				showConfirmDialog();
			}
			break;
		}
	}
	
	@Override
	public void onStop() {
		// Runs on every stop, even without a change, sending option_student as Y or N and the
		// whole-hour raw timezone offset; for example, UTC-5 gives "-5".
		Map<String, String> profiles = new HashMap<String, String>();
		if(UserUtils.isOptionStudent()){
			profiles.put("option_student", "Y");
		}else{
			profiles.put("option_student", "N");
		}
		profiles.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset()/1000/60/60));
		UserNetHelper.updateProfiles(profiles);
		super.onStop();
	}
	
	private void showConfirmDialog() {
		if (confirmDialog == null) {
			confirmDialog = new CustomDialogNew(StudentSettingActivity.this);
			confirmDialog.setOkText(StringUtils.getString(R.string.a7o, new Object[0]));
			confirmDialog.setCancelText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel, new Object[0]));
			confirmDialog.setTitleText(StringUtils.getString(R.string.bcl, new Object[0]));
			confirmDialog.setCanceledOnTouchOutside(false);
		}
		confirmDialog.show();
		// OK is the only path that turns the option on. The screen then finishes, so the following
		// onStop sends Y. Cancel leaves the option and the icon unchanged.
		confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void Trigger(Object obj) {
			}

			@Override
			public void onCLickOk() {
				UserUtils.setOptionStudent(true);
				StudentSettingActivity.this.setResult(RESULT_OK);
				StudentSettingActivity.this.finish();
			}

			@Override
			public void onClickCancel() {
			}

		});
	}
	
}
