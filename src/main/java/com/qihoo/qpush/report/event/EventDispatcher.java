/*
 * Records one analytics event off the calling thread. report notes whether the caller is a
 * Service, captures the caller's stack when the context is neither an Activity nor a Service, and
 * stamps the time, then queues a task on a single worker thread. The task drops the event when
 * limit bit 16 is clear or the scope's sampling misses. Otherwise it reports the channel, builds
 * the event JSON and stores it, and for level L9 or an overseas build with network it triggers an
 * upload at once.
 */
package com.qihoo.qpush.report.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.qpush.report.EventExtra;
import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.SafeTask;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.StatAgent.EventLevel;
import com.qihoo.qpush.report.StatAgent.EventScope;
import com.qihoo.qpush.report.control.ReportData;
import com.qihoo.qpush.report.storage.ChannelReporter;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.EventBuilder;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.storage.SpUtil;
import com.qihoo.qpush.report.store.ReportStore;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EventDispatcher {
	

	/**
	 * One worker thread runs the tasks one at a time, in submission order.
	 */
	public static ExecutorService executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.qpush.report.c.a");
	
	
	public static void report(Context appContext,String eventId, final String label, final HashMap<String, String> eventMap,final int duration,final EventLevel usageLevel,final EventScope scenario,final String pageName, final EventExtra extra) {
		// Delegates with allowAutoSend set to true.
		report (appContext,eventId, label, eventMap, duration,  usageLevel, scenario,   pageName,   extra,true);
	}

	public static void report(Context appContext, String eventId, final String label,final HashMap<String, String> eventMap,final int duration,final EventLevel usageLevel,final EventScope scenario,final String pageName, final EventExtra extra, final boolean allowAutoSend) {
		CommonUtil.logDebug("Event", "onEvent:" + eventId
				+ ",DataUploadLevel:" + usageLevel.name());
		
		StatAgent.init(appContext);
		
		final Context context = GlobalConfig2.getAppContext(appContext);
		boolean serv = false;
		
		if (appContext instanceof Activity) {
			serv = false;
		} else if (appContext instanceof Service) {
			serv = true;
		}
		// 既非Activity也非Service时记录调用栈
		StackTraceElement[] els = null;
		// The stack must be taken here, on the caller's thread; inside the queued task it would
		// show only the worker.
		if (!serv && !(appContext instanceof Activity)) {
			els = Thread.currentThread().getStackTrace();
		}
		final StackTraceElement[] fels = els;
		final boolean nextBool = serv;
		// The time is fixed at the call, so any queue delay does not shift the event's timestamp.
		final long endTimestamp = System.currentTimeMillis();
		executor.execute(new SafeTask() {

			@Override
			public void runSafely() throws Throwable {
				try {
					
					
					ReportData lims = GlobalConfig2.getLimitItems(context);
					// When bit 16 is clear the event is dropped silently, matching the "event"
					// property that StatStorage registers for that bit.
					if (lims.hasFlag(16) == false) {
						
					} else {
						String samplingString = scenario.name();
						boolean shouldSend = GlobalConfig2.isSamplingHit(context, samplingString);
						CommonUtil.logDebug("Event", "SamplingPlan:" + samplingString + ",shouldReport:" + shouldSend);
						if (shouldSend ) {
						com.qihoo.qpush.report.storage.ChannelReporter.reportChannel(context ,  nextBool|| com.qihoo.qpush.report.storage.CommonUtil.isCalledFromService(null,
								fels, StatAgent.class.getName(),
								"onEvent")); // channel数据上传
						
						JSONObject event = EventBuilder.buildEvent(context, eventId, label, eventMap, duration, pageName,extra,endTimestamp);
						// Stored at level L5 whatever usageLevel is; usageLevel only decides the
						// immediate upload below.
						ReportStore.addEventReport(context, event, allowAutoSend,EventLevel.L5);
						if (usageLevel == EventLevel.L9||(ReportConfig.isOverseas(context)&&(CommonUtil.isNetworkAvailable(context)))) {
							SpUtil.setUploadTag(context, "L9");
							CommonUtil.reportOnStart(context, true);
						}
						
						
						}
						
					}
				} catch (Throwable ie) {
					try {
						// On failure, when feedback bit 2 is set, the stack trace is passed to
						// StatAgent.reportEventAsync with "dcsdk"; the inner catch swallows any
						// further error so nothing escapes the task.
						long limf = GlobalConfig2.getFeedback(context);
						if (CommonUtil.isBitSet(limf, 2)) {
							StatAgent.reportEventAsync(context, CommonUtil.getStackTraceString(ie), "dcsdk");
						}
						CommonUtil.logException("Event", "", ie);
					} catch (Throwable lin) {
						
					}
				}
			}

		});
	}
}
