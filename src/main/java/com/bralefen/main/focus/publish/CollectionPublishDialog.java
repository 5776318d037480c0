/*
 * A modal dialog that starts one publish task when shown and follows it through progress, failure
 * and success. setPublishId must be called before show, because the show listener installed in
 * onCreate calls updateState and then startTask with that id. While attached to a window the
 * dialog is registered as a DynamicPublishListener, and its progress, failure and success
 * callbacks ignore tasks whose pubId differs and post their view changes to the UI thread. A
 * failure enables retry through the manager, cancel asks for confirmation before cancelling the
 * task, and success dismisses the dialog with a toast.
 */
package com.bralefen.main.focus.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicpublish.DynamicPublishListener;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.task.PublishTask;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;
import com.qihoo.qchatkit.R;

public class CollectionPublishDialog extends Dialog implements DynamicPublishListener {
	private TextView titleView;
	private TextView statusView;
	private CustomDialogNew confirmDialog;
	private ImageView iconView;
	private View cancelButton;
	private HorizonalProgressView progressView;
	private String publishId;
	public static int STATE_PROGRESS = 0;
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAILED = 2;

	/**
	 * Resolved in onCreate and used as the status text colour for the progress and failed states;
	 * both are 0 until onCreate runs.
	 */
	int textColorNormal;
	int textColorHint;

	/**
	 * Read by onRetryClick, which only forwards a retry while this is STATE_FAILED.
	 */
	public int state = STATE_PROGRESS;
	/**
	 * Static, so its value is shared by all dialog instances; isSamePublish compares against it.
	 */
	public static String currentPublishId;

	public CollectionPublishDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Back presses and outside touches do not dismiss it; the shown code closes it on success
		// or after a confirmed cancel.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(com.ixvavan.kuaiya.R.layout.mr, null);
		setContentView(rootView);
		bindViews();
	}


	private void bindViews() {
		titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.a70);
		statusView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cxa);
		iconView = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.cx7);
		cancelButton = findViewById(com.ixvavan.kuaiya.R.id.cx5);
		progressView = (HorizonalProgressView) findViewById(com.ixvavan.kuaiya.R.id.cx8);
		findViewById(com.ixvavan.kuaiya.R.id.a6c).setOnClickListener((v) -> onRetryClick(v));
		cancelButton.setOnClickListener((v) -> onCancelClick(v));
	}

	private void onRetryClick(View v) {
		// Clicks in any other state are ignored, so retryTask reaches the manager only after a
		// failure callback has set STATE_FAILED.
		if (state == STATE_FAILED) {
			DynamicPublishManager.getInstance().retryTask(publishId);
		}
	}

	private void onCancelClick(View v) {
		showCancelConfirm();
	}

	private void onDialogShow(DialogInterface dialog) {
		// The view is put into the progress state at 1 before the task is started with the current
		// publishId.
		updateState(STATE_PROGRESS, 1);
		DynamicPublishManager.getInstance().startTask(publishId);
	}

	private void updateProgress(int progress) {
		updateState(STATE_PROGRESS,  progress);

	}

	private void finishWithToast() {
		ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.y8), false);
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		dismiss();
	}


	public static boolean isSamePublish(String publishId) {
		// TextUtils.equals handles nulls and returns true when both ids are null.
		return TextUtils.equals(publishId, currentPublishId);
	}

	private void showCancelConfirm() {
		confirmDialog = new CustomDialogNew(getContext());
		confirmDialog.setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.y1));
		confirmDialog.setOkText("确认");
		confirmDialog.setCanceledOnTouchOutside(false);
		CustomDialogNew.DismissListener dismissListener=new CustomDialogNew.DismissListener() {
			@Override
			public void Trigger(Object refer) {

			}

			@Override
			public void onClickCancel() {

			}

			@Override
			public void onCLickOk() {
				// Only the OK button acts: it cancels the task by id and dismisses; Trigger and
				// onClickCancel do nothing.
				DynamicPublishManager.getInstance().cancelTask(publishId);
				dismiss();
			}
		};
		confirmDialog.setDismissListener(dismissListener);
		confirmDialog.show();
	}


	/**
	 * Any state other than STATE_FAILED takes the progress branch, including STATE_SUCCESS, which
	 * onPublishSuccess passes with 0, so the bar and text drop to 0 just before the dialog closes.
	 * The failed branch leaves the bar at its last value.
	 */
	private void updateState(int state, int progress) {

		this.state = state;
		if (state == STATE_FAILED) {
			if (titleView != null) {
				titleView.setText(com.ixvavan.kuaiya.R.string.y2);
			}
			if (iconView != null) {
				iconView.setImageResource(com.ixvavan.kuaiya.R.drawable.bzh);
			}

			if (statusView != null) {
				statusView.setTextColor(textColorHint);
				statusView.setText(com.ixvavan.kuaiya.R.string.y2);


			}

		} else {
			if (progressView != null) {
				progressView.setProgress(progress);
			}
			if (iconView != null) {
				iconView.setImageResource(com.ixvavan.kuaiya.R.drawable.bzg);
			}

			if (titleView != null) {
				titleView.setText(com.ixvavan.kuaiya.R.string.y6);
			}
			if (statusView != null) {
				statusView.setTextColor(textColorNormal);
				// The progress number fills the y7 format, e.g. progress 40 is formatted into that
				// string with 40.
				statusView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.y7, progress));
			}


		}

	}


	@Override
	public void onPublishAdded(PublishTask task) {

	}

	@Override
	public void onPublishProgress(PublishTask task, final int progress) {
		// Callbacks for other tasks are ignored by comparing their pubId with this dialog's id.
		if (TextUtils.equals(publishId, task.getPubId())) {
			// Callbacks may arrive off the main thread, so the view update is posted to the UI
			// thread.
			ThreadUtils.runOnUiThread(() -> {
				updateProgress(progress);
			});
		}
	}

	@Override
	public void onPublishFailed(PublishTask task, final String error) {
		if (TextUtils.equals(publishId, task.getPubId())) {
			Runnable r = new Runnable() {
				int type = 0;
				String errorMessage = "";

				// init copies the task type and error text into the runnable's own fields so run
				// uses the values from the moment of the callback.
				public Runnable init(int type, int status, String errorMessage) {
					this.type = type;
					this.errorMessage = errorMessage;
					return this;
				}

				@Override
				public void run() {
					updateState(STATE_FAILED, 0);
					if (!TextUtils.isEmpty(errorMessage)) {
						ToastUtils.showToast(AppEnvLite.getContext(), errorMessage, false);
					} else {
						// With no error text a fallback is chosen: y3 by default, or y4 for type 1
						// when LocalVideoManager.isFaceuBlocked() returns false.
						int messageId = com.ixvavan.kuaiya.R.string.y3;
						if (type == 1) {
							if (!LocalVideoManager.isFaceuBlocked()) {
								messageId = com.ixvavan.kuaiya.R.string.y4;
							}
						}
						ToastUtils.showToast(AppEnvLite.getContext(),  StringUtils.getString(messageId), false);
					}
				}
			}.init(task.getPubType(), task.getStatus(), error);
			ThreadUtils.runOnUiThread(r);
		}
	}

	@Override
	public void onPublishSuccess(PublishTask task) {
		if (TextUtils.equals(publishId, task.getPubId())) {
			// The state update, dismiss and toast are posted to the UI thread.
			ThreadUtils.runOnUiThread(() -> {
				updateState(STATE_SUCCESS, 0);
				finishWithToast();
			});
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering here and removing in onDetachedFromWindow ties listening to the dialog's
		// window, so a dismissed dialog stops receiving task callbacks.
		DynamicPublishManager.getInstance().addListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		textColorNormal =  getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333);
		textColorHint =  getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_999999);
		// Installed here so startTask runs each time the dialog is shown, after the colours above
		// are loaded.
		setOnShowListener((di) -> onDialogShow(di));
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DynamicPublishManager.getInstance().removeListener(this);
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}


}
