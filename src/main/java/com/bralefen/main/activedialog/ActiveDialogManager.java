/*
 * Queues pushed H5 dialog beans through a WeakHandler and hands them to DialogDisturbWatcher.
 * postActiveDialog drops a bean whose mTime is past its endtime and otherwise posts it as message
 * 100. handleMessage defers it in 2 s steps while CoverActivity is on top. After that, showDialog
 * stores it with the watcher and marks it to run now when no disturb mode is active.
 */
package com.bralefen.main.activedialog;

import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.cover.CoverActivity;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

public class ActiveDialogManager implements WeakHandler.IHandler {
	private final static String TAG = "ActiveDialogManager";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ActiveDialogManager instance;

	private WeakHandler handler;

	private ActiveDialogManager() {
		handler = new WeakHandler(this);
	}

	public static ActiveDialogManager getInstance() {
		if (instance == null) {
			synchronized (ActiveDialogManager.class) {
				if (instance == null) {
					instance = new ActiveDialogManager();
				}
			}
		}
		return instance;
	}

	private void showDialog(PushActiveDialogBean bean) {
		LivingLog.logInfo(TAG, String.format("saveActiveDialogMessage showActiveDialog"));
		if (bean == null) {
			return;
		}
		// Every non-null bean is saved; only outside disturb mode is its mode overwritten with
		// runnow.
		if (!DialogDisturbWatcher.getInstance().isInDisturbMode())
			bean.mode = "runnow";
		DialogDisturbWatcher.getInstance().saveDialogBean(bean);
	}

	public void postActiveDialog(PushActiveDialogBean bean, boolean appendUid) {
		LivingLog.logInfo(TAG, String.format("saveActiveDialogMessage appendUid:" + appendUid));
		if (bean == null) {
			return;
		}
		// Equal times pass: mTime 90 with endtime 90 is posted, while mTime 91 is dropped.
		// appendUid is only logged.
		if (bean.mTime <= bean.endtime) {
			Message msg = Message.obtain();
			msg.obj = bean;
			msg.what = 100;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			PushActiveDialogBean dialog = (PushActiveDialogBean) msg.obj;
			String className = Utils.getTopActivityName(BaseApplication.getContext());
			// While the cover activity is on top, showing is retried every 2 s; removing pending
			// 100 messages for the same bean first keeps that bean pending only once.
			if (TextUtils.equals(className, CoverActivity.class.getName())) {
				LogManager.getInstance().i(TAG, "ActiveDialogManager CoverActivity is showing then ClickDelay 2s");
				Message newMsg = Message.obtain();
				newMsg.obj = dialog;
				newMsg.what = 100;
				handler.removeMessages(100, dialog);
				handler.sendMessageDelayed(newMsg, 2000);
			} else {
				showDialog(dialog);
			}
		}
	}

}
