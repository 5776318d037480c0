/*
 * Base class for dialogs pinned to the bottom of the screen. The constructor builds the content
 * from two subclass hooks, and onCreate then sizes and places the window using getters that
 * subclasses can override. It also sets the window animation.
 */
package com.bralefen.focuslottery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

/**
 * Bottom sheet style dialog: full width unless the subclass gives getDialogWidth, bottom gravity,
 * a fixed height and a custom window animation.
 */
public abstract class BaseLotteryDialog extends Dialog {
	public BaseLotteryDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);

		// getLayoutId and initViews run inside this superclass constructor, before the subclass's
		// field initializers and constructor body have run, so neither may rely on subclass
		// fields.
		setContentView(LayoutInflater.from(context).inflate(getLayoutId(), null));
		initViews();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.height = getDialogHeight();
		attrs.width = getDialogWidth();
		attrs.gravity = Gravity.BOTTOM;
		attrs.windowAnimations = getAnimationStyle();
		window.setAttributes(attrs);
		// Keeps the soft keyboard hidden when the dialog opens, and pans the window instead of
		// resizing it when the keyboard appears.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
	}

	protected int getAnimationStyle(){
		return R.style.er;
	}
	protected int getDialogWidth() {
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	protected int getDialogHeight() {
		// With the default width, the window fills the screen width and is 320 dp tall, converted
		// to pixels.
		return DisplayUtils.dp2px(320.0F);
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

}
