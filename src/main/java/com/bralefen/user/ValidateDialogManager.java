/*
 * Shows a full-width captcha dialog with an image loaded from a URL and a text field, and forwards
 * taps to a ButtonClickListener. The confirm button passes the typed text to onConfirm, and
 * tapping the image calls onResend. show must run first, since it builds the dialog and binds the
 * views that clearInput, reloadCaptcha and the watcher use. Each image URL gets a rand parameter
 * from SystemClock.uptimeMillis, so every load uses a new URL.
 */
package com.bralefen.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

/**
 * 验证码展示对话框Manager
 */
public class ValidateDialogManager {
	
	/**
	 * Replaced by a new Dialog on each show call. Callers read it to tell whether a dialog is
	 * currently showing.
	 */
	public Dialog dialog;
	private SimpleDraweeView captchaImage;
	private Button confirmButton;
	private EditText captchaInput;
	private Context context; 
	private String captchaText;
	
	public ValidateDialogManager(Context context) {
		this.context  = context;
	}
	
	/**
	 * 显示对话框
	 */
	public void show(String captcha, final ButtonClickListener listener) {
		// The listener is set before the views are bound, so the first tap already reaches it. The
		// keyboard is requested in the show callback, once the window exists.
		clickListener = listener;
		dialog = new Dialog(context, R.style.fz);
		View view = LayoutInflater.from(context).inflate(R.layout.qd, null);
		bindViews(captcha, view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = DisplayUtils.getScreenWidth();
		window.setAttributes(layoutParams);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.showSoftInput(captchaInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Setting null empties the field and fires the watcher, which sets captchaText to an empty
	 * string and disables the confirm button.
	 */
	public void clearInput() {
		if (captchaInput != null) {
			captchaInput.setText(null);
		}
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * 重新获取验证码图片
	 */
	public void reloadCaptcha(String captcha) {
		// An empty captcha leaves the current image in place. A URL that already has a query gets
		// &rand= and one without gets ?rand=, so the parameter never adds a second question mark.
		if (!TextUtils.isEmpty(captcha)) {
			String temp = "";
			if (captcha.contains("?")) {
				temp = captcha + "&rand=" + SystemClock.uptimeMillis();
			} else {
				temp = captcha + "?rand=" + SystemClock.uptimeMillis();
			}
			FrescoImageLoader.getInstance().loadImage(captchaImage, temp, "captcha");
		}
	}
	
	private void bindViews(String captcha ,View root) {
		// Taps on the root layout go to clickHandler but match no case, so they do nothing.
		root.findViewById(com.qihoo.qchatkit.R.id.root_layout).setOnClickListener(clickHandler);
		confirmButton = (Button) root.findViewById(R.id.d7l);
		confirmButton.setOnClickListener(clickHandler);
		captchaImage = (SimpleDraweeView) root.findViewById(R.id.a6v);
		if (!TextUtils.isEmpty(captcha)) { 
			String temp = "";
			if (captcha.contains("?")) {
				temp = captcha + "&rand=" + SystemClock.uptimeMillis();
			} else {
				temp = captcha + "?rand=" + SystemClock.uptimeMillis();
			}
			FrescoImageLoader.getInstance().loadImage(captchaImage, temp, "captcha");
		}
		captchaImage.setOnClickListener(clickHandler);
		captchaInput = (EditText) root.findViewById(R.id.a6u);
		captchaInput.addTextChangedListener(inputWatcher);
	}
	
	private void refreshConfirmButton() {
		// Whitespace-only input counts as empty here, so the confirm button stays disabled until a
		// visible character is typed.
		if(!TextUtils.isEmpty(captchaText) && !TextUtils.isEmpty(captchaText.trim())) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}
	
	private TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			captchaText = s.toString(); 
			refreshConfirmButton();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private View.OnClickListener clickHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.d7l:
				if (clickListener != null) {
					clickListener.onConfirm(captchaText);
				}
				break;
				
			case R.id.a6v:
				if (clickListener != null) {
					clickListener.onResend();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Public and reassigned by show. Clicks that find it null are skipped.
	 */
	public ButtonClickListener clickListener;
	public static interface ButtonClickListener{
		void onConfirm(String captchaText);
		
		void onResend();
	}
	
}
