/*
 * Draws a profile-screen top bar whose overlay fades in as the host reports a scroll fraction,
 * with a back button, a small avatar and name, an edit icon and a right-hand icon. setScrollAlpha
 * stores the fraction and calls refreshIcons, which sets the overlay alpha and re-applies both
 * icons. Non-zero overrides from setLeftIcon, setMoreIcon or setSelfProfile take precedence over
 * the computed defaults. The selfProfile flag decides where the edit icon sits and whether tapping
 * it opens the edit screen; the back button finishes the hosting Activity.
 */
package com.bralefen.profile.ta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class PersonalTopBarView extends RelativeLayout implements View.OnClickListener {
	private LayoutInflater inflater;
	public ImageView leftBtn;
	private GoldBorderRoundedView avatarView;
	private TextView nameText;
	private ImageView editIcon;
	public ImageView rightImage;
	/**
	 * True when the shown profile is the user's own; read by refreshIcons, setRightIconHidden and
	 * onClick.
	 */
	private boolean selfProfile;
	private View overlay;

	/**
	 * Defaults recomputed by refreshIcons, shown only while the matching override is 0.
	 */
	private int leftIconRes;
	private int rightIconRes;

	/**
	 * Host-supplied scroll fraction: below 0.3 the overlay is hidden, from 0.3 up to 1 the overlay
	 * alpha equals it, and from 1 upward the alpha is clamped to 1.
	 */
	private float scrollAlpha = 0f;

	/**
	 * A value of 0 means no override is set.
	 */
	private int leftIconOverride = 0;
	private int rightIconOverride = 0;

	public PersonalTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PersonalTopBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void openEditProfile() {
		Context context = getContext();
		if (context != null) {
			// Marks the hosting PersonalActivity as returning from the edit screen before that
			// screen is launched.
			if (context instanceof PersonalActivity) {
				((PersonalActivity) context).fromEditProfile = true;
			}
			Intent intent = new Intent(context, ModifyUserActivity.class);
			context.startActivity(intent);
			EventAgentWrapper.onEvent(context, "edit_my_profile");
		}
	}

	private void initView(Context context) {
		// In the layout editor nothing is inflated, so every view field stays null.
		if (isInEditMode()) {
			return;
		}
        inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.abn, this);
		leftBtn = (ImageView) findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn);
		leftBtn.setOnClickListener(this);

		avatarView = (GoldBorderRoundedView) findViewById(R.id.dyx);
		nameText = (TextView) findViewById(R.id.dz5);

		editIcon = (ImageView) findViewById(R.id.e00);
		rightImage = (ImageView)findViewById(R.id.e04);

		overlay = findViewById(R.id.co8);
		editIcon.setOnClickListener(this);

		leftIconRes = R.drawable.a2j;
		rightIconRes = R.drawable.c8s;

		leftBtn.setImageResource(R.drawable.a2j);

		setBackgroundColor(Color.WHITE);
		// scrollAlpha is still 0 here, so the alpha is 0 * 255 = 0 and the white background starts
		// fully transparent.
		getBackground().setAlpha((int)(scrollAlpha * 255));
	}

	private void refreshIcons() {
		// Example: 0.2 gives overlay alpha 0, 0.5 gives 0.5, and 1.4 is clamped to 1.
		if (scrollAlpha < 0.3) {
			overlay.setAlpha(0);
			leftIconRes = R.drawable.a2j;
			if (selfProfile) {
				rightIconRes = R.drawable.c8s;
			} else {
				rightIconRes = R.drawable.a2k;
			}
		} else {
			if (scrollAlpha < 1) {
				overlay.setAlpha(scrollAlpha);
			} else {
				overlay.setAlpha(1.0f);
			}
			leftIconRes = R.drawable.a2j;
			if (selfProfile) {
				rightIconRes = R.drawable.c8s;
			} else {
				rightIconRes = R.drawable.a2k;
			}
		}

		// An override set through setLeftIcon wins over the computed default.
		if (leftBtn != null) {
			if (leftIconOverride == 0) {
				leftBtn.setImageResource(leftIconRes);
			} else {
				leftBtn.setImageResource(leftIconOverride);
			}
		}

		if (rightImage != null) {
			if (rightIconOverride == 0) {
				rightImage.setImageResource(rightIconRes);
			} else {
				rightImage.setImageResource(rightIconOverride);
			}
		}
	}

	public void setRightIconHidden(boolean hidden) {
		if (hidden) {
			overlay.setAlpha(0);
			if (rightImage != null) {
				rightImage.setVisibility(View.INVISIBLE);
			}
		} else {
			if (rightImage != null) {
				rightImage.setVisibility(View.VISIBLE);
			}
			// On the user's own profile the right image ends up GONE even when it is not hidden.
			if (selfProfile) {
				if (rightImage != null) {
					rightImage.setVisibility(View.GONE);
				}
			}
		}
	}

	public void setSelfProfile(boolean self) {
		selfProfile = self;
		if (null != editIcon) {
			if (self) {
				// On the user's own profile the edit icon drops its LEFT_OF rule and moves to the
				// parent's right edge with a 2px margin.
				RelativeLayout.LayoutParams layoutParams = (LayoutParams) editIcon.getLayoutParams();
				layoutParams.removeRule(RelativeLayout.LEFT_OF);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.rightMargin = 2;
				editIcon.setLayoutParams(layoutParams);
				editIcon.setVisibility(View.VISIBLE);
			} else {
				editIcon.setVisibility(View.GONE);
				// Stored as an override as well, so later scroll refreshes keep this icon.
				rightImage.setImageResource(R.drawable.bzv);
				rightIconOverride = R.drawable.bzv;
			}
		}
		// Re-applies the icons so the right icon matches the new selfProfile value.
		refreshIcons();
	}

	public void setLeftIcon(int drawable) {
		leftBtn.setImageResource(drawable);
		leftIconOverride = drawable;
	}

	/**
	 * The right icon, kept as an override like setLeftIcon so scroll refreshes do not replace it.
	 */
	public void setMoreIcon(int drawable) {
		rightImage.setImageResource(drawable);
		rightIconOverride = drawable;
	}

	/**
	 * Hides the small avatar and name, e.g. until the profile has loaded.
	 */
	public void setInfoHidden(boolean hidden) {
		int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
		avatarView.setVisibility(visibility);
		nameText.setVisibility(visibility);
	}

	public void setScrollAlpha(float a) {
		scrollAlpha = a;
		refreshIcons();
	}

	public void bindAnchor(AuchorBean mAnchor) {
		// A null anchor leaves the current name and avatar in place.
		if (mAnchor != null) {
			nameText.setText(mAnchor.getVerifiedName());
			avatarView.setAuthor(mAnchor, null, 0, 0, false, false);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.qihoo.qchatkit.R.id.top_bar_left_btn) {
			if (getContext() instanceof Activity) {
				((Activity)getContext()).finish();
			}
		} else if (id == R.id.e00) {
			// Tapping the edit icon does nothing on other users' profiles.
			if (selfProfile) {
				openEditProfile();
			}
		}
	}
}
