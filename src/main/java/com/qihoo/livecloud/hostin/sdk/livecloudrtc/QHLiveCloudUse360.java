/*
 * Implements the host-in engine interface on top of GPWebRtcManager. Public calls log and forward
 * to rtcManager, to cameraManager or to the shared audio manager, while many interface options are
 * accepted and do nothing. Engine events reach engineEventHandler360, which logs them (stats at
 * most once per 9 seconds), caches the sent bitrate, the frame rate and this user's network
 * quality, and relays them to the app's handler, posting connection, first-frame, leave and
 * offline events to the UI thread. The same events drive feedback reports: join success opens a
 * reporting session, RTC stats may trigger a periodic report, and leave sends the final one.
 * joinChannel sets the channel and role state those reports carry, and destroy nulls rtcManager,
 * so it must be the last call.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHLiveCloudUse360 implements QHLiveCloudHostInEngine {

	/**
	 * Created in the private constructor and set to null only by destroy; the camera manager and
	 * the external surface texture are both built around it.
	 */
	private GPWebRtcManager rtcManager;

	/**
	 * Created lazily by setupLocalVideo and used by the preview and camera-switch calls; while it
	 * is null those calls do nothing.
	 */
	private GPWebRtcCameraManager cameraManager;

	/**
	 * Built once by getExSurfaceTexture with the orientation that is current at that moment.
	 */
	private GPExSurfaceTexture exSurfaceTexture;

	private String channelName; // 房间号
	private String myUid = ""; // 用户自身id
	private String myStreamId = ""; // 用户自身streamID
	private int orientation = 0; // 信号旋转角度

	/**
	 * Reported as the role in every feedback call. joinChannel sets it to "anchor" when the
	 * channel equals the configured SN and to "guest" otherwise.
	 */
	private String mActualRoleMode = "anchor";

	/**
	 * The app's handler, which receives the events relayed from engineEventHandler360; each relay
	 * checks it for null first.
	 */
	private QHLiveCloudEngineEventHandler mEventHander;

	QHLCHostInFeedback mFeedBack;

	/**
	 * Seconds between periodic feedback reports, taken from cloud control by initFeedbackParam;
	 * values below 1 become 10.
	 */
	private int mFeedBackStatusInterval = 0;

	/**
	 * Reset on join success and used to compute totalTime in the reports.
	 */
	private long startFeedBackTime = System.currentTimeMillis();

	/**
	 * Also set at construction, so the first periodic report can only come one interval after the
	 * engine was created.
	 */
	private long lastFeedBackTime = System.currentTimeMillis();

	/**
	 * Starts true, so no periodic report is sent before a join succeeds. It becomes false on join
	 * success and true again after the leave report.
	 */
	private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);

	/**
	 * Cached from the latest local video stats for the periodic report; it stays 0 until the first
	 * stats event.
	 */
	private int mCurrSentBitrate;

	private int mCurrSentFrameRate;

	/**
	 * Stays -1 until a network quality event arrives whose uid equals myUid.
	 */
	private int mCurrTxQuality = -1;

	private int mCurrRxQuality = -1;

	/**
	 * Kept here only so every feedback call can describe the mixed stream. They are set by
	 * setMixStreamInfo and updateMixStreamConfig and may still be null when a report is sent.
	 */
	private QHLiveCloudHostInEngine.QHMixStreamConfig mMixStreamConfig;
	private QHLiveCloudHostInEngine.QHMixStreamRegion[] mMixStreamRegions;

	// 避免streamStats, rtcStats 频繁打印日志导致日志刷屏。
	private long lastLocalVideoStatsTime = 0;
	/**
	 * Each stats callback compares against its own timestamp, so every kind is throttled
	 * separately; 0 means nothing has been logged yet, so the first event is always logged.
	 */
	private long lastRemoteVideoStatsTime = 0;
	private long lastNetworkQualityTime = 0;
	private long lastRtcStatsTime = 0;
	private LiveCloudConfig liveCloudConfig;

	/**
	 * Reached only through this() from the public constructor, so rtcManager exists before that
	 * constructor configures it.
	 */
	private QHLiveCloudUse360() {

        Stats.coreOpenUdxLib("");

		rtcManager = GPWebRtcManager.createWebRtcManager();
	}

	/**
	 * Engine callbacks as received from rtcManager. Error, warning, join, stats and camera events
	 * are relayed on the calling thread, while connection, first-frame, leave and offline events
	 * are posted to the UI thread.
	 */
	private QHLiveCloudEngineEventHandler engineEventHandler360 = new QHLiveCloudEngineEventHandler() {
		@Override
		public void onCameraReady() {
			if (mEventHander != null) {
				mEventHander.onCameraReady();
			}
		}

		@Override
		public void onVideoStopped() {

		}

		@Override
		public void onConnectionInterrupted() {
			// Posted to the UI thread; the log line runs first, on the engine's callback thread.
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onConnectionInterrupted()..., channel: " + channelName + ",uid:" + myUid
					+ ", streamId:" + myStreamId);
			GPThreadTools.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mEventHander != null) {
						mEventHander.onConnectionInterrupted();
					}
				}
			});
		}

		@Override
		public void onConnectionLost(final int errCode) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onConnectionLost()..., errCode: " + errCode +
					", channel: " + channelName + ",uid:" + myUid + ", streamId:" + myStreamId);
			GPThreadTools.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mEventHander != null) {
						mEventHander.onConnectionLost(errCode);
					}
				}
			});
		}

		@Override
		public void onError(int errType, int errCode) {
			HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn:onError()..., errType: " + errType + ", errCode: " + errCode +
					", channel: " + channelName + ",uid:" + myUid + ", streamId:" + myStreamId);
			if (mEventHander != null) {
				mEventHander.onError(errType, errCode);
			}
		}

		@Override
		public void onFirstRemoteVideoFrame(final String uid, final int width, final int height, final int elapsed) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, channel: " + channelName + ",uid:" + uid
					+ ",width:" + width + ",height:" + height + ",streamId:" + myStreamId);
			GPThreadTools.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mEventHander != null) {
						mEventHander.onFirstRemoteVideoFrame(uid, width, height, elapsed);
					}
				}
			});
		}

		// The app handler is called before the feedback session opens, so the start time is reset
		// only after the app returns.
		@Override
		public void onJoinChannelSuccess(String channel, String uid, final int elapsed) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid + ", streamID: " + myStreamId +
					",channel:" + channel);
			if (mEventHander != null) {
				mEventHander.onJoinChannelSuccess(channel, uid, elapsed);
			}
			// Resets startFeedBackTime and clears mFeedBackOver; periodic reports depend on both.
			feedbackForJoinChannelSuccess();
		}

		@Override
		public void onLeaveChannel(final RtcStats stats) {
			if (stats != null) {
				HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, channel: " + channelName + ", totalDuration: " +
						stats.totalDuration + ", txBytes:" + stats.txBytes + ",rxBytes:" + stats.rxBytes
						+ ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate
						+ ",txAudioKBitRate:" + stats.txAudioKBitRate + ",rxAudioKBitRate:" + stats.rxAudioKBitRate
						+ ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate
						+ ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:" + stats.cpuAppUsage);
			}
			// Only the app callback is posted. The final feedback below runs at once on this
			// thread, so it may be sent before the app sees the leave.
			GPThreadTools.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mEventHander != null) {
						mEventHander.onLeaveChannel(stats);
					}
				}
			});

			feebackForLeaveChannel(stats);
		}

		@Override
		public void onLocalVideoStats(LocalVideoStats stats) {
			// Logs at most once per 9000 ms. For example, an event 9500 ms after the last logged
			// one is logged and resets the timer, while one at 8000 ms is skipped. Forwarding and
			// caching happen on every event.
			if(lastLocalVideoStatsTime == 0 || System.currentTimeMillis() - lastLocalVideoStatsTime > 9000) {
				HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onLocalVideoStats, channel: " + channelName + stats.toString());
				lastLocalVideoStatsTime = System.currentTimeMillis();
			}

			// These cached values feed the sendBitrate and sendFps fields of the periodic report.
			mCurrSentBitrate = stats.sentBitrate;
			mCurrSentFrameRate = stats.sentFrameRate;
			if (mEventHander != null) {
				mEventHander.onLocalVideoStats(stats);
			}
		}

		@Override
		public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
			if(lastNetworkQualityTime == 0 || (System.currentTimeMillis() - lastNetworkQualityTime > 9000)) {
				HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, channel: " + channelName + ", uid: " + uid + ", txQuality: " + txQuality + ", rxQuality: " + rxQuality);
				lastNetworkQualityTime = System.currentTimeMillis();
			}

			if (mEventHander != null) {
				mEventHander.onNetworkQuality(uid, txQuality, rxQuality);
			}
			// Quality reports for remote users are only forwarded; only reports for this user
			// update the values used in feedback. An empty uid never matches.
			if (!TextUtils.isEmpty(uid) && uid.equals(myUid)) {
				mCurrTxQuality = txQuality;
				mCurrRxQuality = rxQuality;
			}
		}

		@Override
		public void onRemoteVideoStats(RemoteVideoStats stats) {
			// The null check only guards the log line; a null stats is still forwarded to the app.
			if(stats != null) {
				if(lastRemoteVideoStatsTime == 0 || System.currentTimeMillis() - lastRemoteVideoStatsTime > 9000) {
					HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRemoteVideoStats, channel: " + channelName + stats.toString());
					lastRemoteVideoStatsTime = System.currentTimeMillis();
				}
			}
			if (mEventHander != null) {
				mEventHander.onRemoteVideoStats(stats);
			}
		}

		@Override
		public void onRtcStats(RtcStats stats) {
			if(stats != null) {
				if(lastRtcStatsTime == 0 || System.currentTimeMillis() - lastRtcStatsTime > 9000) {
					HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + stats.toString());
					lastRtcStatsTime = System.currentTimeMillis();
				}
			}

			if (mEventHander != null) {
				mEventHander.onRtcStats(stats);
			}
			// Each stats event is the only trigger for periodic feedback, and that feedback
			// throttles itself by mFeedBackStatusInterval.
			feedbackForRtcStats();
		}

		@Override
		public void onUserOffline(final String uid, final int reason) {
			// The stream id and error code in this log line are fixed values, not values from the
			// event.
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: callback onUserOffline, uid:" + uid + ",steamID:" + (-1)
					+ ", errCode:" + 0);
			GPThreadTools.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mEventHander != null) {
						mEventHander.onUserOffline(uid, reason);
					}
				}
			});
		}

		@Override
		public void onWarning(int warnCode) {
			HostinLogger.w("LiveCloudHostIn", "LiveCloudHostIn:onWarning()...  warnCode:" + warnCode +
					", channel: " + channelName + ",uid:" + myUid + ", streamId:" + myStreamId);
			if (mEventHander != null) {
				mEventHander.onWarning(warnCode);
			}
		}

		@Override
		public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

		}

		@Override
		public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
		}

		@Override
		public void onUserMuteAudio(String uid, boolean muted) {

		}

		@Override
		public void onUserMuteVideo(String uid, boolean muted) {

		}
	};

	/**
	 * rtcManager must get the event handler before any session is created, or engine events would
	 * not reach engineEventHandler360. initFeedbackParam comes last because it configures
	 * mFeedBack created here.
	 */
	public QHLiveCloudUse360(Context context, boolean userVideoCapture, QHLiveCloudEngineEventHandler eventHandler) {
		this();
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, create QHLiveCloudUse360()..., userVideoCapture : " + userVideoCapture);
		liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
		mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());
		mFeedBack.setNativeVersion(GPWebRtcManager.getNativeVersion());
		mEventHander = eventHandler;
		rtcManager.setUserVideoCapture(userVideoCapture);
		rtcManager.setContext(context);
		rtcManager.setEventHandler(engineEventHandler360);
		initFeedbackParam();
	}

	/**
	 * Sends the closing report. totalTime counts from join success, and timeDuration counts from
	 * the last periodic report. sendBitrate is taken from the leave stats and left out when they
	 * are null, unlike the periodic report, which uses the cached value.
	 */
	private void feebackForLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
		HashMap<String, Object> params = new HashMap<>();
		long totalTime = System.currentTimeMillis() - startFeedBackTime;
		long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
		params.put("totalTime", totalTime);
		params.put("timeDuration", timeDuration);

		params.put("sendQuality", mCurrTxQuality);
		if (stats != null) {
			params.put("sendBitrate", stats.txKBitRate);
		}
		params.put("sendFps", mCurrSentFrameRate);
		if (mFeedBack != null) {
			// The true flag and the (false, true) pair mark this as the final report. Setting
			// mFeedBackOver afterwards stops later stats events from sending periodic reports.
			mFeedBack.notifyFeedback(params, mActualRoleMode, channelName,
					QHLiveCloudConfig.getInstance().getSN(), true, 0, rtcManager.getGid() + "");
			mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, true, 0);
			mFeedBackOver.set(true);
		}
	}

	/**
	 * Opens a feedback session: the start time is reset, periodic reports are enabled, and an
	 * opening report with no params is sent.
	 */
	private void feedbackForJoinChannelSuccess() {
		startFeedBackTime = System.currentTimeMillis();
		mFeedBackOver.set(false);
		if (mFeedBack != null) {
			mFeedBack.notifyFeedback(null, mActualRoleMode, channelName,
					QHLiveCloudConfig.getInstance().getSN(), false, 0, rtcManager.getGid() + "");
			mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, true, false, 0);
		}

	}

	/**
	 * Sends a periodic report once more than interval×1000 ms have passed since the last one. For
	 * example, with an interval of 10 and the last report 12000 ms ago, 12000 > 10000, so it
	 * sends. The timer is reset even when mFeedBackOver is set and nothing is sent.
	 */
	private void feedbackForRtcStats() {
		long timeDuration =System.currentTimeMillis() - lastFeedBackTime;
		if (timeDuration > mFeedBackStatusInterval * 1000) {
			if (mFeedBack != null && !mFeedBackOver.get()) {
				mFeedBack.sendCombineStreamFeedback(mMixStreamConfig,
						mMixStreamRegions, false, false, 0);
			}

			lastFeedBackTime = System.currentTimeMillis();
			HashMap<String, Object> params = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject();
			// rtc_ctx always carries the main address and mode 3. The mix address and canvas size
			// are added only when a mix config with a non-empty address exists. A JSON error
			// leaves the object partly filled and the report is still sent.
			try {

				jsonObject.put("dst", QHLiveCloudConfig.getInstance().getMainAddr());
				jsonObject.put("mode", 3);
				String mixAddr = null;
				int canvasWidth = 0;
				int canvasHeight = 0;
				if (mMixStreamConfig != null) {
					mixAddr = mMixStreamConfig.getMixStreamAddr();
					canvasWidth = mMixStreamConfig.getCanvasWidth();
					canvasHeight = mMixStreamConfig.getCanvasHeight();
				}
				if (!TextUtils.isEmpty(mixAddr)) {
					jsonObject.put("mix_dst", mixAddr);
					jsonObject.put("out_width", canvasWidth);
					jsonObject.put("out_height", canvasHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("sendQuality", mCurrTxQuality);
			params.put("sendBitrate", mCurrSentBitrate);
			params.put("sendFps", mCurrSentFrameRate);
			params.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
			params.put("timeDuration", timeDuration);
			params.put("rtc_ctx", jsonObject.toString());
			if (mFeedBack != null && !mFeedBackOver.get()) {
				mFeedBack.notifyFeedback(params, mActualRoleMode, channelName, QHLiveCloudConfig.getInstance().getSN(),
						false, 0, rtcManager.getGid() + "");
			}
		}
	}

	/**
	 * Reads the report interval from the cloud control JSON; if parsing yields null the interval
	 * stays 0 and the check below turns it into 10.
	 */
	private void initFeedbackParam() {
		SDKHostinCloudControl cloudControl = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
		if (cloudControl != null) {
			mFeedBackStatusInterval = cloudControl.getStreamStatusInterval();
			cloudControl.getCombinedTask();
		}
		if (mFeedBack != null) {
			// Must run after the constructor has created mFeedBack; otherwise this flag is never
			// set.
			mFeedBack.setUseLiveCloudCombineStream(true);
		}

		if (mFeedBackStatusInterval < 1) {
			mFeedBackStatusInterval = 10;
		}
	}

	/**
	 * Accepts the request, does nothing and returns 0.
	 */
	@Override
	public int enableAudioVolumeIndication(int interval, int smooth) {
		return 0;
	}

	@Override
	public int joinChannel(String channel, String optionalInfo, String optionalUid, int streamMode) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel start, uid: " + optionalUid + ", channelName: " + channel);
		myUid = optionalUid;
		myStreamId = QHLiveCloudConfig.getInstance().getSN();
		rtcManager.setStreamMode(streamMode);
		rtcManager.startTime();
		channelName = channel;
		int loginResult = rtcManager.createSession(channel, optionalUid, isHost() ? 1 : 0);
		// An empty channel leaves the previous role unchanged; otherwise the role follows the same
		// channel-equals-SN rule as isHost.
		if (!TextUtils.isEmpty(channel)) {
			if (channel.equals(QHLiveCloudConfig.getInstance().getSN())) {
				mActualRoleMode = "anchor";
			} else {
				mActualRoleMode = "guest";
			}
		}
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel end, uid: " + optionalUid + ", channelName: " + channel
				+ "\uff0c loginResult: " + loginResult);
		return loginResult;
	}

	@Override
	public int joinChannel(String channel, String optionalUid, int streamMode) {
		return joinChannel(channel, "", optionalUid, streamMode);
	}

	@Override
	public int leaveChannel() {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do leaveChannel()...");
		rtcManager.leaveRoom();
		if (Logger.LOG_ENABLE) {
			GPLog.GPLOG(getClass(), "leaveChannel end");
		}
		return 0;
	}

	@Override
	public int muteAllRemoteAudioStreams(boolean muted) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteAllRemoteAudioStreams, muted: " + muted);
		return rtcManager.muteAllRemoteAudioStreams(muted);
	}

	@Override
	public int muteAllRemoteVideoStreams(boolean muted) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteAllRemoteVideoStreams , muted: " + muted);
		return rtcManager.muteAllRemoteVideoStreams(muted);
	}

	@Override
	public int muteLocalAudioStream(boolean muted) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteLocalAudioStream , muted: " + muted);
		return rtcManager.muteLocalAudioStream(muted);
	}

	@Override
	public int muteLocalVideoStream(boolean muted) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteLocalVideoStream, muted: " + muted);
		return rtcManager.muteLocalVideoStream(muted);
	}

	@Override
	public int muteRemoteAudioStream(String uid, boolean muted) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteRemoteAudioStream, uid: " + uid + ", muted: " + muted);
		return rtcManager.muteRemoteAudioStream(uid, muted);
	}

	@Override
	public int muteRemoteVideoStream(String uid, boolean muted) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteRemoteVideoStream, uid: " + uid + ", muted: " + muted);
		return rtcManager.muteRemoteVideoStream(uid, muted);
	}

	/**
	 * This and the following overrides up to getParameter do nothing except setTransMode. Those
	 * that return int give 0, except sendMediaSideInfo and setVideoProfileEx, which give -1;
	 * getParameter gives null.
	 */
	@Override
	public int adjustAudioMixingPlayoutVolume(int volume) {
		return 0;
	}

	@Override
	public int adjustAudioMixingPublishVolume(int volume) {
		return 0;
	}

	@Override
	public int adjustAudioMixingVolume(int volume) {
		return 0;
	}

	@Override
	public int disableVideo() {
		return 0;
	}

	@Override
	public int enableBeautyCapture(boolean beauty) {
		return 0;
	}

	@Override
	public int enableDualStreamMode(boolean enabled) {
		return 0;
	}

        @Override
        public int enableLocalVideo(boolean enabled) {
                return 0;
        }

	@Override
	public int enableSoundPositionIndication(boolean enabled) {
		return 0;
	}

	@Override
	public int enableVideo() {
		return 0;
	}

	@Override
	public void monitorBluetoothHeadsetEvent(boolean enabled) {

	}

	@Override
	public void monitorConnectionEvent(boolean enabled) {

	}

	@Override
	public void monitorHeadsetEvent(boolean enabled) {

	}

	@Override
	public int pauseAudioMixing() {
		return 0;
	}

	@Override
	public int renewChannelKey(String channelKey) {
		return 0;
	}

	@Override
	public int resumeAudioMixing() {
		return 0;
	}

	@Override
	public int sendMediaSideInfo(byte[] data) {
		return -1;
	}

	@Override
	public int setAudioMixingPosition(int pos) {
		return 0;
	}

	@Override
	public int setAudioProfile(int profile, int scenario) {
		return 0;
	}

	@Override
	public int setChannelProfile(int profile) {
		return 0;
	}

	@Override
	public int setClientRole(int role) {
		return 0;
	}

	@Override
	public int setEncryptionMode(String encryptionMode) {
		return 0;
	}

	@Override
	public int setEncryptionSecret(String secret) {
		return 0;
	}
	@Override
	public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback) {
		return 0;
	}
	@Override
	public int setLocalRenderMode(int renderMode) {
		return 0;
	}

	@Override
	public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
		return 0;
	}

	/**
	 * Not part of the interface; it passes the mode straight to rtcManager as the video capture
	 * source.
	 */
	public void setTransMode(final int mode) {
		rtcManager.setUserVideoCaptureFrom(mode);
	}
	@Override
	public int setLogFile(String filePath) {
		return 0;
	}

	@Override
	public int setLogFilter(int filter) {
		return 0;
	}

	@Override
	public int setLowStreamConfig(int width, int height, int kbps, int fps) {
		return 0;
	}

	@Override
	public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
		return 0;
	}

	@Override
	public int setParameters(String parameters) {
		return 0;
	}

	@Override
	public void setPreferHeadset(boolean enabled) {

	}

	@Override
	public int setRemoteRenderMode(String uid, int renderMode) {
		return 0;
	}

	@Override
	public int setRemoteVideoStreamType(String uid, int streamType) {
		return 0;
	}

	@Override
	public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
		return 0;
	}

	@Override
	public int setVideoProfileEx(int width, int height, int kbps, int fps) {
		return -1;
	}

	@Override
	public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
		return 0;
	}

	@Override
	public int startAudioRecording(String filePath) {
		return 0;
	}

	@Override
	public int stopAudioMixing() {
		return 0;
	}

	@Override
	public int stopAudioRecording() {
		return 0;
	}


	@Override
	public int getAudioMixingCurrentPosition() {
		return 0;
	}

	@Override
	public int getAudioMixingDuration() {
		return 0;
	}

	@Override
	public int getAudioMixingPlayoutVolume() {
		return 0;
	}

	@Override
	public int getAudioMixingPublishVolume() {
		return 0;
	}

	@Override
	public long getNativeHandle() {
		return 0;
	}

	@Override
	public String getParameter(String parameters, String args) {
		return null;
	}


	/**
	 * Closes the stats session first, then releases the surface texture and camera manager, which
	 * were built on rtcManager, before rtcManager itself. After this call, methods that use
	 * rtcManager without a null check throw NullPointerException.
	 */
	@Override
	public void destroy() {
		if (liveCloudConfig != null) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
			Stats.sessionStop(liveCloudConfig.getSid());
			Stats.sessionDestroy(liveCloudConfig.getSid());
		}

		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do destroy()..");
		if (exSurfaceTexture != null) {
			exSurfaceTexture.release();
			exSurfaceTexture = null;
		}
		if (cameraManager != null) {
			cameraManager.release();
			cameraManager = null;
		}
		if (rtcManager != null) {
			rtcManager.release();
			rtcManager = null;
		}
		mFeedBack = null;
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy end ..");
	}

	@Override
	public void releaseEngine() {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUse360.releaseEngine()..");
	}

	@Override
	public int removeRemoteVideo(final String streamId, final String uid) {
		if (Logger.LOG_ENABLE) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo,  uid: " + uid + ", streamId: " + streamId);
			GPLog.GPLOG(getClass(), "removeRemoteVideo start");
		}
		int ret = -1;
		if (rtcManager != null) {
			ret = rtcManager.delSub(uid);
		}
		if (Logger.LOG_ENABLE) {
			GPLog.GPLOG(getClass(), "removeRemoteVideo end");
		}
		return ret;
	}

	@Override
	public int setAudioFrameCallback(QHHostinAudioFrameCallback callback) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setAudioFrameCallback()");

		if (rtcManager != null) {
			rtcManager.addAudioFrameCallback(callback);
		}
		return 0;
	}

	/**
	 * 获取当前是否是扬声器模式
	 */
	@Override
	public boolean isSpeakerphoneEnabled() {
		boolean ret;
		// Reads the current device of the shared audio manager, so it reflects changes made
		// outside this engine as well.
		ret = GPWebrtcAudioManager.getAudioManager().getAudioDevice() == GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE;
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do isSpeakerphoneEnabled(), enable:" + ret);
		return ret;
	}

	/**
	 * 设置扬声器开关
	 */
	@Override
	public int setEnableSpeakerphone(boolean enableSpeaker) {
		if (Logger.LOG_ENABLE) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setEnableSpeakerphone(), enabled:" + enableSpeaker + ", uid: " + myUid);
		}
		// Turning the speaker off always selects the earpiece, not the previous device.
		GPWebrtcAudioManager.getAudioManager().setAudioDevice(enableSpeaker
				? GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE : GPWebrtcAudioManager.AudioDevice.EARPIECE);
		return 0;
	}

	@Override
	public int setMixStreamInfo(QHMixStreamConfig mixStreamConfig) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setMixStreamInfo, QHMixStreamConfig = ");
		if (mixStreamConfig != null) {
			Logger.d("LiveCloudHostIn", "LiveCloudHostIn" + mixStreamConfig.toString());
		}

		//直播复合流数据
		this.mMixStreamConfig = mixStreamConfig;
		if (rtcManager != null) {
			rtcManager.setMixStreamInfo(mixStreamConfig);
		}
		return 0;
	}

	@Override
	public int setRemoteVideoExternalRender(String uid, String streamID, QHExternalRenderCallback callback) {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setRemoteVideoExternalRender(), uid: " + uid + ",streamId: " + streamID);
		if (rtcManager != null) {
			rtcManager.addSub(uid, callback);
		}
		return 0;
	}

	@Override
	public int setVideoProfile(int videoProfile, final boolean swapWidthAndHeight) {
		// orientation is read only when the external surface texture is first created, so this
		// must come before getExSurfaceTexture to take effect.
		if(swapWidthAndHeight) {
			orientation = 90;
		} else {
			orientation = 0;
		}
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setVideoProfile(), profile:" + videoProfile + ", swapWidthAndHeight: " + swapWidthAndHeight);
		return rtcManager.setVideoProfile(videoProfile, swapWidthAndHeight);
	}

	@Override
	public int setupLocalVideo(View localVideoView, int renderMode, String optionalUid) {
		if (Logger.LOG_ENABLE) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupLocalVideo, renderMode: " + renderMode + ",uid: " + optionalUid);
			GPLog.GPLOG(getClass(), "setupLocalVideo start");
		}
		// Only a GPWebRtcRendererView is accepted; any other view, including null, throws. The
		// camera manager is built once, so a later call with another view keeps the first view.
		// Success returns 1.
		if (localVideoView instanceof GPWebRtcRendererView) {
			if (cameraManager == null) {
				cameraManager = new GPWebRtcCameraManager(rtcManager, (GPWebRtcRendererView) localVideoView);
			}
		} else {
			throw new RuntimeException("setupLocalVideo must use SurfaceViewRenderer!");
		}
		if (Logger.LOG_ENABLE) {
			GPLog.GPLOG(getClass(), "setupLocalVideo end");
		}
		return 1;
	}

	/**
	 * 设置远端视频
	 */
	@Override
	public int setupRemoteVideo(final Object remoteVideoView, int renderMode, final String uid, final String streamId) {
		if (Logger.LOG_ENABLE) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo,  uid: " + uid + ", streamId: " + streamId + "，"
					+ " view: " + remoteVideoView);
			GPLog.GPLOG(getClass(), "setupRemoteVideo start");
		}
		// A renderer view or a Surface is accepted and passed with the uid and stream id; anything
		// else, including null, throws. Returns 1 on success.
		if (remoteVideoView instanceof GPWebRtcRendererView) {
			rtcManager.addSub(uid, (GPWebRtcRendererView) remoteVideoView, streamId);
		} else if (remoteVideoView instanceof Surface){
			rtcManager.addSub(uid, (Surface) remoteVideoView, streamId);
		}else {
			throw new RuntimeException("setupRemoteVideo must use SurfaceViewRenderer!");
		}
		if (Logger.LOG_ENABLE) {
			GPLog.GPLOG(getClass(), "setupRemoteVideo end");
		}
		return 1;
	}

	@Override
	public int startPreview() {
		if (Logger.LOG_ENABLE) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do startPreview(), uid: " + myUid);
			GPLog.GPLOG(getClass(), "startPreview start");
		}
		// Does nothing unless setupLocalVideo has created the camera manager.
		if (cameraManager != null) {
			cameraManager.start();
		}
		if (Logger.LOG_ENABLE) {
			GPLog.GPLOG(getClass(), "startPreview end");
		}
		return 0;
	}

	@Override
	public int stopPreview() {
		if (Logger.LOG_ENABLE) {
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do stopPreview(), uid: " + myUid);
			GPLog.GPLOG(getClass(), "stopPreview start");
		}
		if (cameraManager != null) {
			cameraManager.stop();
		}
		if (Logger.LOG_ENABLE) {
			GPLog.GPLOG(getClass(), "stopPreview end");
		}
		return 0;
	}

	@Override
	public int switchCamera() {
		HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do switchCamera(), uid:" + myUid);
		if (cameraManager != null) {
			cameraManager.changeCamera();
		}
		return 0;
	}

	/**
	 * The new regions are stored and reported to feedback before rtcManager applies them, so the
	 * report pairs them with the last stored mix config.
	 */
	@Override
	public int updateMixStreamConfig(QHMixStreamRegion[] mixStreamRegions) {
		//直播复合流数据
		this.mMixStreamRegions = mixStreamRegions;
		if (mFeedBack != null) {
			mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
		}
		if (rtcManager != null) {
			rtcManager.updateMixStreamConfig(mixStreamRegions);
		}

		return 0;
	}

	@Override
	public int useHardwareEncoder(boolean enabled) {
		if (rtcManager != null) {
			// A setting of 0 forces software encoding even when enabled is true; any other value
			// keeps the caller's choice.
			int supportHwEncode = GPWebrtcSettings.getInstance().getEnableHwEncodeH264();
			HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + enabled + ", supportHwEncode: " + supportHwEncode);
			if (supportHwEncode == 0) {
				enabled = false;
			}
			rtcManager.setUseHw(enabled);
		}
		return 0;
	}

	/**
	 * Feeds externally captured frames to rtcManager and is ignored after destroy.
	 */
	public void onFrameData(byte[] data, long timestamp, int width, int height) {
		if (rtcManager != null) {
			rtcManager.onFrameData(data, timestamp, width, height);
		}
	}

	/**
	 * Creates the texture on first use with the current orientation; later calls return the same
	 * texture and ignore their width and height.
	 */
	public SurfaceTexture getExSurfaceTexture(int width, int height) {
		if (exSurfaceTexture == null) {
			exSurfaceTexture = new GPExSurfaceTexture(rtcManager, width, height, orientation);
		}
		return exSurfaceTexture.getSurfaceTexture();
	}

	/**
	 * True only when both the channel and the SN are non-empty and equal; it reads channelName, so
	 * before joinChannel it reflects the previous channel or returns false.
	 */
	private boolean isHost() {
		String sn = QHLiveCloudConfig.getInstance().getSN();
		if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(sn) && channelName.equals(sn)) {
			return true;
		}
		return false;
	}
}
