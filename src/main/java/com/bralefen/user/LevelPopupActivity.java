/*
 * Shows a level popup whose icon, title, level, rank and privilege text depend on a type extra (1
 * or 2) passed in by start. initViews looks up the views before applyIntent fills them, and
 * onNewIntent refills them when a new intent arrives. Tapping the bottom bar opens the given url
 * in an in-app page, with the privilege as extra text for type 2, and then closes the popup; the
 * close icon only closes it.
 */
package com.bralefen.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class LevelPopupActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout bottomBar = null;

	private TextView levelText;
	private TextView rankText;
	private TextView privilegeText;
	private TextView titleText;
	private ImageView levelIcon;
	private ImageView closeButton;

	private int popupType = 0;
	private int level = 0;
	private int rank = 0;
	private String url = null;
	private String privilege = null;


	/**
	 * Missing extras default to type 2, level 1 and rank 0; a type other than 1 or 2 leaves the
	 * views as the layout set them. Any exception while filling the views is swallowed, leaving
	 * whatever was set so far.
	 */
	private void applyIntent(Intent intent){
		if (intent == null){
			return;
		}
		try {
			popupType = intent.getIntExtra("type", 2);
			level = intent.getIntExtra("level", 1);
			rank = intent.getIntExtra("rank", 0);
			privilege = intent.getStringExtra("privilege");
			url = intent.getStringExtra("url");

			if (popupType == 1) {
				levelIcon.setImageResource(R.drawable.bfw);
				titleText.setText(StringUtils.getString(R.string.cpw));
				levelText.setText(level + "");
				rankText.setText(StringUtils.getString(R.string.cmd, String.valueOf(rank)));
				if (!TextUtils.isEmpty(privilege)) {
					privilegeText.setText(privilege);
				} else {
					// Without a privilege string, the text is built from the level number instead.
					privilegeText.setText(StringUtils.getString(R.string.cq6, String.valueOf(level)));
				}
			} else if (popupType == 2) {
				levelIcon.setImageResource(R.drawable.b9y);
				levelText.setText(level + "");
				rankText.setText(StringUtils.getString(R.string.cmd, String.valueOf(rank)));
				// For type 2 both the title and the text depend on whether a privilege string was
				// given.
				if (!TextUtils.isEmpty(privilege)) {
					titleText.setText(StringUtils.getString(R.string.cpw));
					privilegeText.setText(privilege);
				} else {
					titleText.setText(StringUtils.getString(R.string.cpv));
					privilegeText.setText(StringUtils.getString(R.string.cma, String.valueOf(level)));
				}
			}
		}catch (Exception e){

		}
	}

	private void initViews() {
		setContentView(R.layout.cy);
		bottomBar = (RelativeLayout) findViewById(com.qihoo.qchatkit.R.id.rel_bottom);
		bottomBar.setOnClickListener(this);

		levelText = (TextView) findViewById(R.id.dst);
		rankText = (TextView) findViewById(R.id.du0);
		privilegeText = (TextView) findViewById(R.id.dt1);
		titleText = (TextView) findViewById(R.id.drh);
		levelIcon = (ImageView) findViewById(com.qihoo.qchatkit.R.id.image_icon);
		closeButton = (ImageView) findViewById(R.id.b6h);
		closeButton.setOnClickListener(this);
	}

	public static void start(Context mContext, int type, int level, int rank, String privilege, String url){
		Intent intent = new Intent(mContext, LevelPopupActivity.class);
		// The NEW_TASK flag lets this be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", type);
		intent.putExtra("level",level);
		intent.putExtra("rank",rank);
		intent.putExtra("privilege",privilege);
		intent.putExtra("url",url);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.b6h) {
			finish();
		} else if (id == com.qihoo.qchatkit.R.id.rel_bottom) {
			// An empty url skips the jump but the popup still closes; a failure while opening the
			// page is printed and also ends with finish.
			if (!TextUtils.isEmpty(url)) {
				try {
					JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(url);
					inner.setShowShare(false);
					if (popupType == 2) {
						inner.setExtraText(privilege);
					}
					inner.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setImmersiveStatusBar(false);
		// initViews must run before applyIntent, because applyIntent writes into the views it
		// looks up.
		initViews();
		applyIntent(getIntent());
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyIntent(intent);
	}

}
