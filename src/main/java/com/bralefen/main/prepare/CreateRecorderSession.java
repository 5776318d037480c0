/*
 * Obtains a stream serial number (sn) through one of two scheduling paths and tells the owner's
 * Handler how it went: empty message 11 on success and 12 on failure. prepareWithConfig schedules
 * through a reusable prepare client with a live cloud config. createSession configures the shared
 * live kit and schedules through it, also keeping the schedule and RTMP addresses. Failures are
 * also reported to WarningReportService. cancel detaches the Handler and ends stats for the
 * current config, and releaseLiveKit frees the kit once it is no longer needed.
 */
package com.bralefen.main.prepare;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.location.Location;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.videoaudio.R;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepare;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings;
import com.qihoo.livecloud.livekit.api.QHVCPublishSettings;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCScheduleCallBack;
import com.qihoo.livecloud.sdk.QHVCNotify;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Creates a record session.
 */
public class CreateRecorderSession {
	public static final String TAG = "CreateRecorderSession";
	/**
	 * Created on first use and reused by later prepare calls.
	 */
	private QHLiveCloudHostInPrepare prepareClient;

	private Handler handler;

	/**
	 * Set by createSession and cleared by releaseLiveKit; the schedule callback checks it for null
	 * before passing on the sn.
	 */
	private QHVCLiveKitAdvanced liveKit;
	/**
	 * Stays empty until a schedule succeeds. The prepare path sets only sn, while the live kit
	 * path also sets scheduleAddr and rtmpAddr.
	 */
	private String sn = "";
	private String scheduleAddr = "";
	private String rtmpAddr = "";

	/**
	 * Holds the last config given to the prepare client; its sid is the id that stopStats and a
	 * failed schedule pass to Stats.userStop.
	 */
	private LiveCloudConfig liveCloudConfig = null;

	public CreateRecorderSession(Handler h) {
		handler = h;
	}

	/**
	 * Each config gets a fresh sid from generateSn and an empty sn. When context is null the
	 * network type is read through the application context instead.
	 */
	private LiveCloudConfig createLiveCloudConfig(Context context) {
		LiveCloudConfig config = new LiveCloudConfig();
		config.setCid("YOUR_CID");
		config.setUid(UserUtilsLite.getUid());
		config.setVer(AppEnvLite.getVersionName());
		config.setBid("YOUR_BID");
		config.setSid(generateSn());
		config.setMid(Utils.getDeviceId());

		if (context == null) {
			config.setNet(HttpUtilsLite.getNetworkType(AppEnvLite.getContext()));
		} else {
			config.setNet(HttpUtilsLite.getNetworkType(context));
		}
		config.setSn("");
		config.setSign(getSign());
		return config;
	}

	public static String getSign() {
		return UserUtilsLite.getUsign();
	}

	/**
	 * Prefixes "record_" to the MD5 of the current time in milliseconds joined with a random int,
	 * so repeated calls give different ids.
	 */
	private static String generateSn() {
		StringBuilder sb = new StringBuilder();
		sb.append("record_");
		sb.append(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf((new Random()).nextInt())));
		return sb.toString();
	}

	/**
	 * Configures the shared live kit instance for encoding and publishing.
	 */
	public static QHVCLiveKitAdvanced createLiveKit(final Context context, boolean useHardEncoding,
											  boolean enableAudio, boolean useH265Encoding, final int srcHeight) {
		// getInstance returns the same kit each time, so every call overwrites the settings of the
		// previous one.
		QHVCLiveKitAdvanced liveKitAdvanced = QHVCLiveKitAdvanced.getInstance(context.getApplicationContext());
		liveKitAdvanced.setChannelId("YOUR_CID");

		QHVCMediaSettings.Builder mediaBuilder = new QHVCMediaSettings.Builder();
		QHVCPublishSettings.Builder publishBuilder = new QHVCPublishSettings.Builder();
		// Default bitrate of 819200; only the 720 hard-encoding case raises it.
		int bitrate = 800 * 1024;
		if (useHardEncoding) {
			if (useH265Encoding) {
				mediaBuilder
						.setInputVideoFormat(16)
						.setOutputVideoFormat(16);
			} else {
				mediaBuilder
						.setInputVideoFormat(0)
						.setOutputVideoFormat(0);
			}
			liveKitAdvanced.setEncodeMethod(1);

			// A srcHeight other than 360, 504 or 720 sets no hard encode size and keeps the
			// default bitrate.
			switch (srcHeight) {
				case 360:
					liveKitAdvanced.setHardEncodeSize(360, 640);
					break;
				case 504:
					liveKitAdvanced.setHardEncodeSize(504, 896);
					break;
				case 720:
					liveKitAdvanced.setHardEncodeSize(720, 1280);
					bitrate = 1536000;
					break;
			}
		} else {
			liveKitAdvanced.setEncodeMethod(2);
			// Software encoding always uses a fixed 360x640 codec size at 15 fps, whatever
			// srcHeight is.
			mediaBuilder.setInputVideoFormat(4096)
					.setOutputVideoFormat(0)
					.setCodecWidth(360)
					.setCodecHeight(640)
					.setFps(15)
			;
			publishBuilder.setOnlyToFile(0);
			liveKitAdvanced.setHardEncodeSize(1);
		}
		if (enableAudio) {
			mediaBuilder.setTargetBitrate(96000).setSampleRate(44100);
		} else {
			mediaBuilder.setInputAudioFormat(0)
					.setOutputAudioFormat(0);
		}
		liveKitAdvanced.setEnableAudio(enableAudio);
		liveKitAdvanced.setMediaSettings(mediaBuilder.build());
		liveKitAdvanced.setBitrate(bitrate);
		liveKitAdvanced.setAutoAdjustState(1);
		liveKitAdvanced.setPublishSettings(publishBuilder.build());

		// The test server always uses the plugin's test schedule URL. Otherwise a non-empty
		// scheduleUrl is applied through the same setter, and when it is empty the kit's own
		// default is left alone.
		if (HttpConstant.isTestServer) {
			liveKitAdvanced.setTestScheduleUrl(VideoRenderSurfaceViewPlugin.scheduleUrlTest);
		} else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
			liveKitAdvanced.setTestScheduleUrl(VideoRenderSurfaceViewPlugin.scheduleUrl);
		}
		return liveKitAdvanced;
	}

	public String getSn() {
		return sn;
	}

	public String getScheduleAddr() {
		return scheduleAddr;
	}

	/**
	 * After cancel, callbacks still arriving find handler null and send no messages.
	 */
	public void cancel() {
		handler = null;
		stopStats();
	}

	public String getRtmp() {
		return rtmpAddr;
	}

	/**
	 * Schedules with a newly built config and no ssn.
	 */
	public void createLinkSession(final Context context) {
		prepareWithConfig(context, null, null);
	}

	public void prepareWithConfig(final Context context, LiveCloudConfig config, String ssn) {
		// A failure to send the location is only printed, so scheduling still goes ahead.
		try {
			QHVCNotify.notifyGpsZoneInfo(Location.getLatitude(), Location.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (prepareClient == null) {
			prepareClient = new QHLiveCloudHostInPrepare();
		}

		if (HttpConstant.isTestServer) {
			prepareClient.setScheduleUrl("http://g2.test.live.360.cn/");
		}

		// Ends stats for the previous config before it is replaced, so each sid is stopped once it
		// is no longer in use.
		if (liveCloudConfig != null) {
			stopStats();
		}
		if (config != null) {
			liveCloudConfig = config;
		} else {
			liveCloudConfig = createLiveCloudConfig(context);
		}
		prepareClient.setLiveCloudConfig(liveCloudConfig);
		// A null or empty ssn is sent as an empty string.
		if (!TextUtils.isEmpty(ssn)) {
			prepareClient.setSsn(ssn);
		} else {
			prepareClient.setSsn("");
		}

		prepareClient.setCallBack(new QHLiveCloudPrepareCallBack() {
			@Override
			public void scheduleCallback(int result, String sn, String errorReason) {
				// Detaches this listener as soon as a result arrives, so each prepare call reacts
				// to one result.
				prepareClient.setCallBack(null);
                // Result 0 counts as success only with a non-empty sn; an empty sn is treated as a
                // failure and also stops stats for the config's sid.
                if (result == 0) {
					if (!TextUtils.isEmpty(sn)) {
						CreateRecorderSession.this.sn = sn;
						LivingLog.logTrace(TAG, "snCallback");
						if (handler != null) {
							handler.sendEmptyMessage(11);
						}
					} else {
						if (liveCloudConfig != null) {
							Stats.userStop(liveCloudConfig.getSid());
						}
						LivingLog.logDebug(TAG, "ian, schedule failed! sn is NULL!");
						if (handler != null) {
							handler.sendEmptyMessage(12);
						}

						WarningReportService warningReportService = WarningReportService.INSTANCE;
						warningReportService.reportScheduleFailed(UserUtilsLite.getUid(), result, "sn is empty");
					}
				} else if (result == 417) {
					ToastUtils.showToast(context, StringUtilsLite.getString(R.string.live_version_too_old));
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}
					WarningReportService.INSTANCE.reportScheduleFailed(UserUtilsLite.getUid(), result, errorReason);
					Log.e(TAG, ", schedule failed!  reason: " + errorReason);
					LogManagerLite.getInstance().log(TAG + ", 调度失败！您的版本太老旧，"
							+ "请更新到最新版本。 reason: " + errorReason);
				} else {
					LivingLog.logDebug(TAG, "ian, schedule failed! reason: " + errorReason);
					LogManagerLite.getInstance().log(TAG + ", 调度失败！ reason: " + errorReason);
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}

					WarningReportService warningReportService = WarningReportService.INSTANCE;
					warningReportService.reportScheduleFailed(UserUtilsLite.getUid(), result, errorReason);
				}
			}
		});
		// The outcome arrives through the callback set above, which reads context, handler and
		// liveCloudConfig at that time.
		prepareClient.prepare();
	}

	public void createSession(final Context context, boolean useHardEncoding,
							  boolean enableAudio, boolean useH265Encoding, final int srcHeight) {
		try {
			QHVCNotify.notifyGpsZoneInfo(Location.getLatitude(), Location.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Rebuilds the kit settings on every call and keeps the returned instance for the
		// callbacks and releaseLiveKit.
		liveKit = createLiveKit(context, useHardEncoding, enableAudio, useH265Encoding, srcHeight);

		liveKit.setStateCallback(new QHVCRecorderCallBack() {
			@Override
			public void onState(int sessionId, int pubEvent, int errorCode, String errorMsg) {
				LivingLog.logWarning(TAG, "recorderState-------pubEvent:" + pubEvent);

				// Only pubEvent 5 is acted on; every other event is just logged.
				if (pubEvent == 5) {
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}

					WarningReportService warningReportService = WarningReportService.INSTANCE;
					warningReportService.reportScheduleFailed(UserUtilsLite.getUid(), pubEvent, errorMsg);
				}
			}

			@Override
			public void onEncodedMessage(int channelID, int isH264, ByteBuffer videoData, int size, long ts) {

			}
		});

		liveKit.setUseSchedule(getSign(), new QHVCScheduleCallBack() {
			@Override
			public void scheduleCallback(int success, int errorCode, final String sn, String scheduleAddr, String rtmpAddr) {
				LivingLog.logWarning(TAG, "scheduleCallback sessionId : " + success + " proto : " + errorCode + " sn : " + sn
						+ " rtmpAddr: " + rtmpAddr);

				// An empty sn sends failure and returns before any field is updated, so the
				// getters keep their previous values.
				if (TextUtils.isEmpty(sn)) {
					if (handler != null) {
						handler.sendEmptyMessage(12);
					}

					WarningReportService warningReportService = WarningReportService.INSTANCE;
					warningReportService.reportScheduleFailed(UserUtilsLite.getUid(), 0, "sn is empty2");

					return;
				} else {
					// An exception from setSn is only logged; the fields below are still updated
					// and success is still sent.
					try {
						if (liveKit != null) {
							liveKit.setSn(sn);
						}
					} catch (Exception e) {
						Log.e(TAG, "scheduleCallback ", e);
					}
				}

				CreateRecorderSession.this.sn = sn;
				CreateRecorderSession.this.scheduleAddr = scheduleAddr;
				CreateRecorderSession.this.rtmpAddr = rtmpAddr;
				if (handler != null) {
					handler.sendEmptyMessage(11);
				}
			}
		});
		// The codec name follows useH265Encoding, the same flag createLiveKit used to pick the
		// video formats.
		liveKit.startSchedule(useH265Encoding ? "h265" : "h264");
	}

	/**
	 * Calling this again after a release does nothing, because liveKit is already null.
	 */
	public void releaseLiveKit() {
		if (liveKit != null) {
			liveKit.release();
			liveKit = null;
		}
	}

	/**
	 * Stops the stats session of the current live cloud config.
	 */
	public void stopStats() {
		if (liveCloudConfig != null) {
			Stats.userStop(liveCloudConfig.getSid());
		}
	}
}
