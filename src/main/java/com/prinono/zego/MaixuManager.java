/*
 * Polls a queue list on a dedicated HandlerThread. startPollingWithMode stores the URL and posts a
 * single delayed 0x1001 message. Its handler calls UserHttpManager.requestMaixuList and then
 * schedules the next fetch five minutes later while polling stays true. stopPolling clears the
 * flag and the pending message, and release also quits the thread. The object-level lock orders
 * the start, stop and reschedule steps.
 */
package com.prinono.zego;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.LivingLog;

public class MaixuManager{

	private static MaixuManager instance;

	private HandlerThread workThread = new ShadowHandlerThread("maixuwork", "\u200bcom.link.zego.MaixuManager");
	private MaixuWorkHandler workHandler;
	private volatile String url;
	private volatile boolean polling = true;

	public static MaixuManager getInstance(){
		synchronized (MaixuManager.class) {
			if (instance == null) {
				instance = new MaixuManager();
			}
			return instance;
		}
	}

	public MaixuManager() {
		ShadowThread.setThreadName(workThread, "\u200bcom.link.zego.MaixuManager");
		workThread.start();
		workHandler = new MaixuWorkHandler(workThread.getLooper());

	}

	private class MaixuWorkHandler extends Handler{
		public MaixuWorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x1001) {
				boolean isLiveMaixuRequest = false;
				if (msg.obj instanceof Boolean) {
					isLiveMaixuRequest = ((Boolean) msg.obj).booleanValue();
				}
				// 走到这里说明没人喊停，
				// 拉取队列
				UserHttpManager.getInstance().requestMaixuList(url, isLiveMaixuRequest, null);
				// This check runs under the same lock as stopPolling, so a stop during the request
				// prevents the reschedule. The repeat goes through startPolling, so later fetches
				// pass false for isLiveMaixuRequest. The delay is 1000 * 60 * 5 = 300000 ms.
				synchronized (MaixuManager.this) {
					if (polling && !workHandler.hasMessages(0x1001)) {
						startPolling(url, 1000 * 60 * 5L);
					}
				}
			}
		}
	}

	public void release(){
		LivingLog.logDebug("MaixuManager","removeMessages");
		if (workHandler != null) {
			workHandler.removeMessages(0x1001);
		}
		if (workThread != null)
			workThread.quit();
	}

	/**
	 * 在工作线程上轮询队列
	 *
	 * @param seconds 首次拉取前的延迟（毫秒）
	 */
	public synchronized void startPolling(String url, long seconds) {
		startPollingWithMode(url, seconds, false);
	}

	public synchronized void startPollingWithMode(String url, long seconds, boolean isLiveMaixuRequest) {
		LivingLog.logDebug("http", "startGet");
		if(TextUtils.isEmpty(url)){
			return;
		}
		this.polling = true;
		this.url = url;
		LivingLog.logDebug("MaixuManager","removeMessages");
		// Removing first keeps at most one pending fetch, so repeated starts restart the delay
		// instead of stacking requests.
		workHandler.removeMessages(0x1001);
		Message msgGetData = workHandler.obtainMessage(0x1001);
		msgGetData.obj = isLiveMaixuRequest;
		LivingLog.logDebug("MaixuManager","sendMessages");
		workHandler.sendMessageDelayed(msgGetData, seconds);
	}

	public synchronized void stopPolling() {
		LivingLog.logDebug("http", "stopGet");
		this.polling = false;
		LivingLog.logDebug("MaixuManager","removeMessages");
		workHandler.removeMessages(0x1001);
	}
}
