/*
 * Adapts an Agora RtcEngine to the QHLiveCloudHostInEngine interface. Most interface methods
 * forward to the engine after a null check, convert string user ids to ints, and return -1 when no
 * engine exists. Engine callbacks reach one IRtcEngineEventHandler built by initHandler, which
 * turns int uids into strings, posts many calls to the UI thread, and reports numbered stat events
 * through QHLCNotifyStat. joinChannel stores the channel and uid. onJoinChannelSuccess then sets
 * mJoinChannelSuc, starts a repeating publish-stream task, pushes mix-stream settings and starts
 * periodic feedback, which onRtcStats repeats and onLeaveChannel closes. Outgoing media side info
 * is framed into a queue that the metadata observer drains, and incoming metadata is unframed
 * before delivery.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.agora.extend.AudioVideoPreProcessing;
import com.qihoo.livecloud.hostin.sdk.agora.extend.StubStreamingClient;
import com.qihoo.livecloud.hostin.sdk.agora.mediaio.QHVCRemoteVideoHelper;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import io.agora.rtc.IMetadataObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class QHLiveCloudUseAgora implements QHLiveCloudHostInEngine {
    private Context mContext = null;
    private boolean mUseExternalRender = false;
    /**
     * Set by joinChannel and used in most logs and stat items. joinChannel also compares it with
     * the stream SN to pick mActualRoleMode.
     */
    private String mChannelName;
    /**
     * The caller's string uid from joinChannel. Callbacks that report uid 0 for the local user
     * substitute this value so listeners always see the same id for themselves.
     */
    private String myUid;
    /**
     * The constructor moves this back by 60000 ms, so the first onRtcStats after construction
     * already passes the "more than 60000 ms" check and sends a heartbeat stat right away.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    /**
     * Holds the last stats converted in onRtcStats, and only when a handler exists. onError passes
     * it to handler.onLeaveChannel for error 18, so it is null if no onRtcStats has arrived yet.
     */
    private QHLiveCloudEngineEventHandler.RtcStats lastRtcStats;
    // <userId,lastTime>，上次上报直播流信息的时间
    private HashMap<Integer, Long> lastRemoteStatsMap = new HashMap<>();
    /**
     * Created in the constructor, registered by setAudioFrameCallback, and deregistered and set to
     * null in destroy.
     */
    private AudioVideoPreProcessing mPreProcessing;
    /**
     * Stays null when RtcEngine.create throws. In that case nearly every forwarding method returns
     * -1, 0, "" or false instead of calling it.
     */
    private RtcEngine mRtcEngine;
    /**
     * Taken from the QHLiveCloudConfig singleton. Its sid keys the stat notifier, the feedback
     * object, and the Stats session that destroy stops.
     */
    private LiveCloudConfig liveCloudConfig;

    /**
     * Static, so each construction replaces it. The public constructor builds it in initHandler
     * just before RtcEngine.create, so the engine created there receives this instance's handler.
     */
    private static IRtcEngineEventHandler mRtcHandler ;
    /**
     * Listener kept for callbacks that do not come through mRtcHandler, namely the repeated
     * onConnectionLost calls and the remote video helper made in setupRemoteVideo.
     */
    private QHLiveCloudEngineEventHandler mEngineEventHandler;
    /**
     * True from onJoinChannelSuccess until onLeaveChannel or destroy. joinChannel refuses to run
     * while it is set, and the mix-stream methods use it to check that the channel is joined.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);
    /**
     * Non-null only while the repeating connection-lost task exists. autoCallbackOnConnectionLost
     * creates it and cancelCallbackOnConnectionLost shuts it down and clears it.
     */
    private ScheduledExecutorService mExecutorService = null;
    /**
     * Counts connection-lost deliveries, both direct and scheduled, since the last
     * cancelCallbackOnConnectionLost reset it to 0.
     */
    private AtomicInteger mAutoOnConnectionLostTimes = new AtomicInteger(0);
    /**
     * doOnConnectionLost delivers only while the count after incrementing is below 8, so the
     * listener gets at most 7 onConnectionLost calls between resets.
     */
    private final int MAX_CALLBACK_CONNECTIONLOST_TIMES = 8;

    //--------------------------------for beauty
    private AtomicBoolean mUseSetSurface;
    /**
     * Set by setupLocalVideo when beauty capture is on. startPreview and stopPreview then use it
     * instead of the engine, and destroy releases it.
     */
    private QHHostinSurfaceView mBeautySurfaceView;
    /**
     * Created and attached once, on the first beauty-mode setupLocalVideo, and reused by later
     * calls. destroy detaches it.
     */
    private QHLiveCloudVideoSourceForAgora liveCloudVideoSourceForAgora;

    /**
     * Sends the numbered stat events (301 to 315) used throughout this class. It is created in the
     * constructor and never reassigned.
     */
    private QHLCNotifyStat notifyHostinStat;

    /**
     * Shared setup that runs before the public constructor's body. Field initializers such as
     * mUseLiveCloudCombineStream = true and mFeedBackStatusInterval = 0 run before this body even
     * though they appear later in the file, so the cloud-control values read here override them.
     */
    private QHLiveCloudUseAgora() {
        mUseSetSurface = new AtomicBoolean(false);
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
        notifyHostinStat.setNativeVersion(RtcEngine.getSdkVersion());
        // Backdates the heartbeat clock so that the first 303 heartbeat is not held back for a
        // minute after construction.
        mLastHeartBeatTime = System.currentTimeMillis() - 60000;
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());
        // If the cloud-control JSON gives no object, the defaults stay: the combine flag true and
        // an interval of 0, which the check below turns into 10.
        SDKHostinCloudControl cloudControl = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (cloudControl != null) {
            mFeedBackStatusInterval = cloudControl.getStreamStatusInterval();
            // A combined-task value of 1 keeps the in-house combined stream. Any other value
            // enables the Agora-side transcoding path in addMergeStreamToAgora,
            // setLiveTranscodingToAgora and removeMergeStreamForAgora.
            mUseLiveCloudCombineStream = (cloudControl.getCombinedTask() == 1) ? true : false;
        }

        if (mFeedBack != null) {
            mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
            mFeedBack.setNativeVersion(RtcEngine.getSdkVersion());
        }
        // The feedback interval is in seconds and is multiplied by 1000 in feedbackForRtcStats.
        // Values below 1, including the missing-config default of 0, become 10 seconds.
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * Builds the engine for appId. The no-argument constructor has already loaded configuration,
     * so the feedback and stat objects exist before any engine callback can arrive.
     */
    public QHLiveCloudUseAgora(Context mContext, String appId, boolean useExternalRender, QHLiveCloudEngineEventHandler handler) {
        this();

        // Must run before RtcEngine.create, because create receives the static mRtcHandler and
        // that field has to hold this instance's handler at that point.
        initHandler(handler);

        this.mContext = mContext;
        this.mUseExternalRender = useExternalRender;

        try {
            // A failure is only printed, leaving mRtcEngine null. The object is still usable, but
            // its forwarding calls report -1.
            mRtcEngine = RtcEngine.create(mContext, appId, mRtcHandler);
        } catch (Exception e) {
            e.printStackTrace();

        }

        Logger.i("LiveCloudHostIn", "LiveCloudHostIn, sam, do QHLiveCloudUseAgora()....");

        // The stub streaming client becomes the sink for preprocessed audio. setAudioFrameCallback
        // later hands it the caller's callback.
        mPreProcessing = new AudioVideoPreProcessing();
        if (mPreProcessing != null) {
            mStreamingClient = new StubStreamingClient();
            mPreProcessing.setStreamingClient(mStreamingClient);
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, sam, mPreProcessing is null....");
        }
        if (mRtcEngine != null) {
            // Enables interoperability with the web SDK once, at creation, and only if the engine
            // was created.
            mRtcEngine.enableWebSdkInteroperability(true);
        }

        // Registers the metadata observer. It is skipped when there is no engine, and then media
        // side info is neither sent nor received.
        openMediaSideInfo();
    }

    /**
     * Each override below converts the engine's arguments into this SDK's types and calls the
     * captured handler parameter, which is null-checked on every call. Callbacks that touch views
     * or lifecycle are posted with GPThreadTools.runOnUiThread, while the statistics callbacks
     * call the handler on the engine's thread.
     */
    private void initHandler(QHLiveCloudEngineEventHandler handler) {
        mEngineEventHandler = handler;
        mRtcHandler = new IRtcEngineEventHandler() {
            @Override
            public void onAudioMixingFinished() {
                if (handler != null) {
                    handler.onAudioMixingFinished();
                }
            }
            @Override
            public void onAudioQuality(int uid, int quality, short delay, short lost) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onAudioQuality, uid:" + uid
                        + ",quality:" + quality + ",delay:" + delay + ",lost:" + lost);
                if (handler != null) {
                    String strUid = String.valueOf(uid);
                    handler.onAudioQuality(strUid, quality, delay, lost);
                }
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                // The output array matches speakers index for index. For example, with myUid
                // "1001", [{uid 0, vol 120}, {uid 5, vol 80}] becomes [("1001",120), ("5",80)].
                QHLiveCloudEngineEventHandler.AudioVolumeInfo[] volumeInfos = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[speakers.length];
                for (int i = 0; i < speakers.length; i++) {
                    String strUid = String.valueOf(speakers[i].uid);
                    if (speakers[i].uid == 0) {
                        strUid = myUid;
                    }
                    volumeInfos[i] = new QHLiveCloudEngineEventHandler.AudioVolumeInfo(strUid, speakers[i].volume);
                }

                if (handler != null) {
                    handler.onAudioVolumeIndication(volumeInfos, totalVolume);
                }
            }

            @Override
            public void onCameraReady() {
                // Posted to the UI thread so the listener can touch views when the camera becomes
                // ready.
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onCameraReady();
                        }
                    }
                });
            }

            @Override
            public void onConnectionInterrupted() {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onConnectionInterrupted(), channel: "
                        + mChannelName);
                // The stat carries the channel and the configured stream SN. An empty SN is
                // reported as "-1".
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", mChannelName);
                String streamId = QHLiveCloudConfig.getInstance().getSN();
                statsItems.put("streamId", TextUtils.isEmpty(streamId) ? "-1" : streamId);
                notifyHostinStat.notifyStat(308, 0, statsItems);
                if (handler != null) {
                    handler.onConnectionInterrupted();
                }
            }

            @Override
            public void onConnectionLost() {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onConnectionLost()... channel: "
                        + mChannelName);
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", mChannelName);
                String streamId = QHLiveCloudConfig.getInstance().getSN();
                statsItems.put("streamId", TextUtils.isEmpty(streamId) ? "-1" : streamId);
                notifyHostinStat.notifyStat(307, 0, statsItems);
                // This direct delivery counts toward the 7-call limit as well, and so does every
                // scheduled one.
                doOnConnectionLost(false);
                autoCallbackOnConnectionLost();
            }

            @Override
            public void onError(int err) {
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", mChannelName);
                int errType = 3602;
                switch (err) {
                    // The default label comes first here, but the switch still matches the listed
                    // cases first. Default only covers codes not listed.
                    default:
                        notifyHostinStat.notifyStat(306, err, statsItems);
                        break;
                    case 101:
                    case 102:
                    case 17:
                        statsItems.put("uid", myUid);
                        statsItems.put("elapsed", -1);
                        statsItems.put("rejoin", false);
                        notifyHostinStat.notifyStat(302, err, statsItems);
                        errType = 3601;
                        break;
                    case 18:
                        notifyHostinStat.notifyStat(306, err, statsItems);
                        if (handler != null) {
                            handler.onLeaveChannel(lastRtcStats);
                        }
                        break;
                }

                HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn,onError, errType: " + errType + ", errCode: "
                        + err + ",channel:" + mChannelName);
                if (handler != null) {
                    handler.onError(errType, err);
                }
            }

            @Override
            public void onFirstLocalVideoFrame(final int width, final int height, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstLocalVideoFrame, " +
                        "width: " + width + ",height:" + height + ",elapsed: " + elapsed);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onFirstLocalVideoFrame(width, height, elapsed);
                        }
                    }
                });
            }


            @Override
            public void onFirstRemoteVideoDecoded(int uid, final int width, final int height, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onFirstRemoteVideoDecoded, uid: "
                        + uid + ",w:" + width + ",h:" + height + ",elapsed:" + elapsed);
                final String strUid = String.valueOf(uid);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onFirstRemoteVideoDecoded(strUid, width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoFrame(int uid, final int width, final int height, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, " +
                        "channel: " + mChannelName + ",uid:" + uid + ",width:" + width + ",height:" + height + ",elapsed:" + elapsed);

                final String strUid = String.valueOf(uid);
                // Reports stat 311 for every first remote frame. streamId is sent as the number -1
                // here, whereas other stats send the string "-1".
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", mChannelName);
                statsItems.put("uid", strUid);
                statsItems.put("width", width);
                statsItems.put("height", height);
                statsItems.put("elapsed", elapsed);
                statsItems.put("streamId",-1);
                notifyHostinStat.notifyStat(311, 0, statsItems);

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onFirstRemoteVideoFrame(strUid, width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onJoinChannelSuccess(final String channel, int uid, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid
                        + ", streamID: " + QHLiveCloudConfig.getInstance().getSN()
                        + ",channel:" + channel + ", elapsed: " + elapsed + " object: " + QHLiveCloudUseAgora.this);
                mJoinChannelSuc.set(true);
                // Start of the session used for the "totalTime" field in feedbackForRtcStats and
                // feebackForLeaveChannel.
                startFeedBackTime = System.currentTimeMillis();
                mFeedBackOver.set(false);
                // The first addPublishStreamUrl happens about 1 second later on the scheduler
                // thread, not synchronously here.
                autoAddPublishStream();
                // Transcoding is configured before the mix URL is added. Both steps return early
                // when the in-house combine is used or no mix config was set yet.
                setLiveTranscodingToAgora();
                addMergeStreamToAgora();

                if (mFeedBack != null) {
                    // Opening feedback with no stat items, tagged with the role that joinChannel
                    // computed and the current SN.
                    mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0, "-1");
                    mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, true, false, 0);
                }
                final String strUid = String.valueOf(uid);
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", channel);
                statsItems.put("uid", strUid);
                statsItems.put("elapsed", elapsed);
                statsItems.put("rejoin", false);
                notifyHostinStat.notifyStat(302, 0, statsItems);
                if (handler != null) {
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onJoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }
            }

            @Override
            public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                if (stats != null) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, " +
                            "channel: " + mChannelName
                            + ", totalDuration: " + stats.totalDuration + ", txBytes:" + stats.txBytes
                            + ",rxBytes:" + stats.rxBytes + ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate
                            + ",txAudioKBitRate:" + stats.txAudioKBitRate + ",rxAudioKBitRate:" + stats.rxAudioKBitRate
                            + ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate
                            + ",txPacketLossRate:" + stats.txPacketLossRate + ",rxPacketLossRate:" + stats.rxPacketLossRate
                            + ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:" + stats.cpuAppUsage + " object : " + QHLiveCloudUseAgora.this.toString());
                }
                mJoinChannelSuc.set(false);

                // Runs after the flag is cleared and sets mFeedBackOver, so onRtcStats stops
                // sending periodic feedback from now on.
                feebackForLeaveChannel(stats);
                if (stats != null) {
                    Map<String, Object> statsItems = new HashMap<>();
                    statsItems.put("channel", mChannelName);
                    statsItems.put("totalDuration", stats.totalDuration);
                    statsItems.put("txBytes", stats.txBytes);
                    statsItems.put("rxBytes", stats.rxBytes);
                    statsItems.put("txKBitRate", stats.txKBitRate);
                    statsItems.put("rxKBitRate", stats.rxKBitRate);
                    statsItems.put("txAudioKBitRate", stats.txAudioKBitRate);
                    statsItems.put("rxAudioKBitRate", stats.rxAudioKBitRate);
                    statsItems.put("txVideoKBitRate", stats.txVideoKBitRate);
                    statsItems.put("rxVideoKBitRate", stats.rxVideoKBitRate);
                    statsItems.put("cpuTotalUsage", stats.cpuTotalUsage);
                    statsItems.put("cpuAppUsage", stats.cpuAppUsage);
                    notifyHostinStat.notifyStat(305, 0, statsItems);
                }

                if (handler != null) {
                    handler.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(stats.totalDuration,
                            stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate,
                            stats.txAudioKBitRate, stats.rxAudioKBitRate,
                            stats.txVideoKBitRate, stats.rxVideoKBitRate,
                            stats.txPacketLossRate, stats.rxPacketLossRate,
                            stats.users, stats.cpuTotalUsage, stats.cpuAppUsage,
                            mCurrSentFrameRate, mCurrTxQuality));
                }
            }

            @Override
            public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
                if (stats == null) {
                    return;
                }

                mCurrSentBitrate = stats.sentBitrate;
                mCurrSentFrameRate = stats.sentFrameRate;
                if (handler != null) {
                    QHLiveCloudEngineEventHandler.LocalVideoStats iLStats = new QHLiveCloudEngineEventHandler.LocalVideoStats(stats.sentBitrate,
                            stats.sentFrameRate, 0);
                    handler.onLocalVideoStats(iLStats);
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onLocalVideoStats, channel: " +
                            mChannelName + iLStats.toString());

                }
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                String strUid = String.valueOf(uid);
                // The local user may arrive as uid 0 or as its own id. In both cases tx and rx
                // quality are cached for later reports, and the listener sees myUid.
                if (uid == 0 || (!TextUtils.isEmpty(strUid) && strUid.equals(myUid))) {
                    // 本地
                    mCurrTxQuality = txQuality;
                    mCurrRxQuality = rxQuality;

                    strUid = myUid;
                }
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, uid:" + uid
                        + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                if (handler != null) {
                    handler.onNetworkQuality(strUid, txQuality, rxQuality);
                }
            }

            @Override
            public void onRejoinChannelSuccess(String channel, final int uid, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRejoinChannelSuccess, uid: " + uid
                        + ", streamID: " + QHLiveCloudConfig.getInstance().getSN()
                        + ",channel:" + channel + ", elapsed: " + elapsed);
                cancelCallbackOnConnectionLost();
                final String strUid = String.valueOf(uid);
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", channel);
                statsItems.put("uid", strUid);
                statsItems.put("elapsed", elapsed);
                statsItems.put("rejoin", true);
                notifyHostinStat.notifyStat(302, 0, statsItems);

                if (handler != null) {
                    final String finalChannel = channel;
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onRejoinChannelSuccess(finalChannel, strUid, elapsed);
                        }
                    });
                }
            }

            @Override
            public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
                if (stats == null) {
                    return;
                }
                final String strUid = String.valueOf(stats.uid);
                if (handler != null) {
                    QHLiveCloudEngineEventHandler.RemoteVideoStats iRStats = new QHLiveCloudEngineEventHandler.RemoteVideoStats(strUid, stats.delay, stats.width, stats.height,
                            stats.receivedBitrate, stats.decoderOutputFrameRate, stats.rxStreamType, -1);
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRemoteVideoStats, channel: " +
                            mChannelName + iRStats.toString());
                    handler.onRemoteVideoStats(iRStats);
                }

                // With no entry for this uid, the last-report time is backdated 61 s, so the first
                // stats for a new uid are always reported. For example, a report at t is followed
                // by silence at t+30s and another report at t+61s.
                long lastUSLogTime = System.currentTimeMillis() - 61000;
                if (lastRemoteStatsMap.containsKey(stats.uid)) {
                    lastUSLogTime = lastRemoteStatsMap.get(stats.uid);
                }
                if (System.currentTimeMillis() - lastUSLogTime > 60000) {
                    lastRemoteStatsMap.put(stats.uid, System.currentTimeMillis());
                    Map<String, Object> statsItems = new HashMap<>();
                    statsItems.put("channel", mChannelName);
                    statsItems.put("uid", strUid);
                    statsItems.put("delay", stats.delay);
                    statsItems.put("width", stats.width);
                    statsItems.put("height", stats.height);
                    statsItems.put("receivedBitrate", stats.receivedBitrate);
                    statsItems.put("videoFPS", stats.decoderOutputFrameRate);
                    statsItems.put("rxStreamType", stats.rxStreamType);
                    statsItems.put("streamId", -1);
                    statsItems.put("rxQuality", -1);
                    notifyHostinStat.notifyStat(313, 0, statsItems);
                }
            }

            @Override
            public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
                if (stats == null) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onRtcStatus error, stats is null!!");
                    return;
                }
                if (handler != null) {
                    QHLiveCloudEngineEventHandler.RtcStats iStats = new QHLiveCloudEngineEventHandler.RtcStats(stats.totalDuration,
                            stats.txBytes, stats.rxBytes, stats.txKBitRate,
                            stats.rxKBitRate, stats.txAudioKBitRate,
                            stats.rxAudioKBitRate, stats.txVideoKBitRate,
                            stats.rxVideoKBitRate, stats.txPacketLossRate,
                            stats.rxPacketLossRate, stats.users, stats.cpuTotalUsage,
                            stats.cpuAppUsage,
                            mCurrSentFrameRate, mCurrTxQuality);

                    handler.onRtcStats(iStats);
                    lastRtcStats = iStats;
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + iStats.toString());
                }

                // Cached before feedbackForRtcStats runs, so the feedback built in this same call
                // already uses this audio bitrate.
                mCurrSentAudioBitrate = stats.txAudioKBitRate;
                feedbackForRtcStats();
                if (System.currentTimeMillis() - mLastHeartBeatTime > 60000) {
                    mLastHeartBeatTime = System.currentTimeMillis();
                    String streamId = QHLiveCloudConfig.getInstance().getSN();
                    Map<String, Object> statsItems = new HashMap<>();
                    statsItems.put("channel", mChannelName);
                    statsItems.put("totalDuration", stats.totalDuration);
                    statsItems.put("txBytes", stats.txBytes);
                    statsItems.put("rxBytes", stats.rxBytes);
                    statsItems.put("txKBitRate", stats.txKBitRate);
                    statsItems.put("rxKBitRate", stats.rxKBitRate);
                    statsItems.put("txAudioKBitRate", stats.txAudioKBitRate);
                    statsItems.put("rxAudioKBitRate", stats.rxAudioKBitRate);
                    statsItems.put("txVideoKBitRate", stats.txVideoKBitRate);
                    statsItems.put("rxVideoKBitRate", stats.rxVideoKBitRate);
                    statsItems.put("txPacketLossRate", stats.txPacketLossRate);
                    statsItems.put("rxPacketLossRate", stats.rxPacketLossRate);
                    statsItems.put("cpuTotalUsage", stats.cpuTotalUsage);
                    statsItems.put("cpuAppUsage", stats.cpuAppUsage);
                    statsItems.put("sentBitrate", mCurrSentBitrate);
                    statsItems.put("sentFrameRate", mCurrSentFrameRate);
                    statsItems.put("txQuality", mCurrTxQuality);
                    statsItems.put("rxQuality", mCurrRxQuality);
                    statsItems.put("streamId", streamId);

                    notifyHostinStat.notifyStat(303, 0, statsItems);
                }
            }

            @Override
            public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
                Map<String, Object> statsItems = new HashMap<>();
                statsItems.put("channel", mChannelName);
                String streamId = QHLiveCloudConfig.getInstance().getSN();
                statsItems.put("streamId", TextUtils.isEmpty(streamId) ? "-1" : streamId);
                statsItems.put("url", url);
                statsItems.put("state", state);
                notifyHostinStat.notifyStat(315, errCode, statsItems);
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onRtmpStreamingStateChanged(), channel: " + mChannelName
                        + ",url:" + url + "， state: " + state + ", errCode:" + errCode);

                if (handler != null) {
                    handler.onRtmpStreamingStateChanged(url, state, errCode);
                }
            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onUserEnableVideo," +
                        "uid:" + uid + ",enabled:" + enabled);
                final String strUid = String.valueOf(uid);
                if (handler != null) {
                    handler.onUserEnableVideo(strUid, enabled);
                }
            }


            @Override
            public void onUserJoined(final int uid, final int elapsed) {
                // The join is logged only when a listener exists.
                if (handler != null) {
                    final String strUid = String.valueOf(uid);
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onUserJoined, channel: " + mChannelName
                            + ",uid: " + uid + ",elapsed: " + elapsed);
                    handler.onUserJoined(strUid, elapsed);
                }
            }

            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onUserMuteAudio," +
                        "uid:" + uid + ",muted:" + muted);
                final String strUid = String.valueOf(uid);
                if (handler != null) {
                    handler.onUserMuteAudio(strUid, muted);
                }
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onUserMuteVideo," +
                        "uid:" + uid + ",muted:" + muted);
                final String strUid = String.valueOf(uid);
                if (handler != null) {
                    handler.onUserMuteVideo(strUid, muted);
                }
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onUserOffline, channel: " + mChannelName
                        + ",uid: " + uid + ",reason: " + reason);
                final String strUid = String.valueOf(uid);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onUserOffline(strUid, reason);
                        }
                    }
                });
            }

            @Override
            public void onVideoStopped() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onVideoStopped();
                        }
                    }
                });
            }

            @Override
            public void onWarning(int warn) {
                if (handler != null) {
                    handler.onWarning(warn);
                }
            }
        };
    }

    /**
     * Registers one observer for outgoing and incoming metadata. Each onReadyToSendMetadata call
     * removes the oldest frame queued by sendMediaSideInfo (first in, first out) and returns an
     * empty array when nothing usable is queued. The reported maximum of 1024 bytes matches the
     * limit sendMediaSideInfo enforces.
     */
    private void openMediaSideInfo(){
        if(mRtcEngine!=null){
            mRtcEngine.registerMediaMetadataObserver(new IMetadataObserver() {
                @Override
                public byte[] onReadyToSendMetadata(long l) {
                    if(vMediaSideInfo!=null && vMediaSideInfo.size()>0){

                        // Only the head of the queue is taken, so frames queued quickly are spread
                        // over successive engine requests, one per call.
                        byte[] ib = (byte[]) vMediaSideInfo.elementAt(0);
                        vMediaSideInfo.removeElementAt(0);
                        if(ib!=null && ib.length>0){
                            return ib;
                        }
                    }
                    return new byte[0];
                }

                @Override
                public void onMetadataReceived(byte[] buffer, int uid, long timeStampMs) {
                    // Strips the framing added by sendMediaSideInfo and passes the sender's uid as
                    // a string together with the engine timestamp.
                    if(mediaSideCallback!=null){
                        mediaSideCallback.onRecvMediaSideInfo(String.valueOf(uid),getContentFrom(buffer),timeStampMs);
                    }
                }

                @Override
                public int getMaxMetadataSize() {
                    return 1024;
                }
            }, 0);
        }
    }

    /**
     *   功能
     *   根据 buffer 中的特定格式截取出发送端传递过来的消息。
     *   如果数据长度不正确，函数则返回空数组。
     *   否则返回从 buffer 中截出的正确消息
     * */
    private byte[] getContentFrom(byte[] buffer) {
        // The fixed header is UUID2's 16 bytes plus the tag byte, 17 bytes in all. It is skipped
        // by position; the header values are not compared. The length field is then consumed as a
        // run of 0xFF bytes ended by the first other byte, and the rest is the message. For 300
        // bytes the field is 0xFF, 45: two bytes skipped, 300 returned. For 255 it is 255, 0,
        // which also gives two.
        int fixedLenFront = UUID2.length + 1;
        if(buffer !=null && buffer.length >= fixedLenFront ){

            int fixedLenEnd = 0;
            for(int i=fixedLenFront ; i<buffer.length;i++){
                if(buffer[i] == (byte)0xff){
                    fixedLenEnd++;
                }else{
                    fixedLenEnd++;
                    break;
                }
            }
            // A buffer of exactly 17 bytes, or one whose bytes after the header are all 0xFF,
            // yields an empty content array.
            byte[] contents = new byte[buffer.length-fixedLenFront-fixedLenEnd] ;
            System.arraycopy(buffer,fixedLenFront+fixedLenEnd,contents,0,buffer.length-fixedLenFront-fixedLenEnd);
            return contents;
        }
        return new byte[0];
    }


    /**
     * True outside a joined session. onJoinChannelSuccess clears it and the leave feedback sets it
     * again, and periodic feedback is sent only while it is false.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);
    /**
     * Creates one single-thread scheduler per loss episode. While it exists, further losses only
     * add direct deliveries. It fires first after 5 s and then every 20 s, so after a loss at t0
     * calls go out at t0, t0+5s, t0+25s and onward, and the eighth (t0+125s) is suppressed,
     * although the task keeps running until cancelled.
     */
    private void autoCallbackOnConnectionLost() {
        if (mExecutorService == null) {
            mExecutorService = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora");
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    doOnConnectionLost(true);
                }
            }, 5, 20, TimeUnit.SECONDS);
        }
    }

    /**
     * Resets the counter even if no scheduler exists. shutdown stops further runs, and
     * awaitTermination blocks the caller until a run already in progress finishes, before the
     * field is cleared. It is called from onRejoinChannelSuccess, leaveChannel and destroy.
     */
    private void cancelCallbackOnConnectionLost() {
        mAutoOnConnectionLostTimes.set(0);
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mExecutorService = null;
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, cancelCallbackOnConnectionLost success!! ");
        }
    }

    private void doOnConnectionLost(boolean autoCallback) {
        // addAndGet makes the increment and the limit check one atomic step, since the engine
        // thread and the scheduler thread can both call this.
        final int times = mAutoOnConnectionLostTimes.addAndGet(1);
        if (times < MAX_CALLBACK_CONNECTIONLOST_TIMES) {
            // Delivery is posted to the UI thread, and 112 is always passed as the reason.
            GPThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: auto callback onConnectionLost()..."
                            + " channel: " + mChannelName + ", times: " + times);
                    if (mEngineEventHandler != null) {
                        mEngineEventHandler.onConnectionLost(112);
                    }
                }
            });
        }

    }

    /**
     * Defaults to true when cloud control is absent, which turns off the Agora-side transcoding
     * path.
     */
    private boolean mUseLiveCloudCombineStream = true;
    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        if (mRtcEngine != null) {
            return mRtcEngine.adjustAudioMixingPlayoutVolume(volume);
        }

        return -1;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        if (mRtcEngine != null) {
            return mRtcEngine.adjustAudioMixingPublishVolume(volume);
        }

        return -1;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        if (mRtcEngine != null) {
            return mRtcEngine.adjustAudioMixingVolume(volume);
        }

        return -1;
    }

    /**
     * Like the other non-interface helpers in this class, it calls the engine directly, so it
     * requires a successfully created engine.
     */
    public int complain(String callId, String description) {
        return mRtcEngine.complain(callId, description);
    }


    public int createDataStream(boolean reliable, boolean ordered) {
        return mRtcEngine.createDataStream(reliable, ordered);
    }

    @Override
    public void destroy() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy()...");
        if (mPreProcessing != null) {
            mPreProcessing.deregisterPreProcessing();
            mPreProcessing = null;
        }

        if (liveCloudVideoSourceForAgora != null) {
            liveCloudVideoSourceForAgora.detach();
        }

        if (mBeautySurfaceView != null) {
            mBeautySurfaceView.destroy();
            mBeautySurfaceView = null;
        }
        mJoinChannelSuc.set(false);
        cancelCallbackOnConnectionLost();
        if (mRtcEngine != null) {
            // RtcEngine.destroy is static and releases the SDK's engine. The field is cleared so
            // later calls take their no-engine branch.
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        // With feedback set to null, any engine callback arriving afterwards skips the feedback
        // steps.
        mFeedBack = null;
        if (liveCloudConfig != null) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
    }

    public int disableLastmileTest() {
        return mRtcEngine.disableLastmileTest();
    }

    @Override
    public int disableVideo() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do disableVideo(), channel: " + mChannelName);
        if (mRtcEngine != null) {
            return mRtcEngine.disableVideo();
        }

        return -1;
    }

    public int enableAudioQualityIndication(boolean enable) {
        return mRtcEngine.enableAudioQualityIndication(enable);
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        if (mRtcEngine != null) {
            return mRtcEngine.enableAudioVolumeIndication(interval, smooth, true);
        }

        return -1;
    }


    private boolean mEnableSDKBeautyCapture = false;

    @Override
    public int enableBeautyCapture(boolean enable) {
        mEnableSDKBeautyCapture = enable;
        return 0;
    }


    @Override
    public int enableDualStreamMode(boolean enabled) {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.enableDualStreamMode(enabled);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:enableDualStreamMode, enabled: " + enabled);
        return ret;
    }


    public boolean enableHighPerfWifiMode(boolean enable) {
        return mRtcEngine.enableHighPerfWifiMode(enable);
    }

    public int enableLastmileTest() {
        return mRtcEngine.enableLastmileTest();
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableLocalVideo(), enabled: " + enabled + " , channel: " + mChannelName);
        if (mRtcEngine != null) {
            return mRtcEngine.enableLocalVideo(enabled);
        }

        return -1;
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        if (mRtcEngine != null) {
            mRtcEngine.enableSoundPositionIndication(enabled);
        }
        return 0;
    }

    @Override
    public int enableVideo() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableVideo(), channel: " + mChannelName);
        if (mRtcEngine != null) {
            return mRtcEngine.enableVideo();
        }

        return -1;
    }



    @Override
    public int getAudioMixingCurrentPosition() {
        if (mRtcEngine != null) {
            return mRtcEngine.getAudioMixingCurrentPosition();
        }

        return -1;
    }

    @Override
    public int getAudioMixingDuration() {
        if (mRtcEngine != null) {
            return mRtcEngine.getAudioMixingDuration();
        }

        return 0;
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        if (mRtcEngine != null) {
            return mRtcEngine.getAudioMixingPlayoutVolume();
        }

        return -1;
    }

    @Override
    public int getAudioMixingPublishVolume() {
        if (mRtcEngine != null) {
            return mRtcEngine.getAudioMixingPublishVolume();
        }

        return -1;
    }

    public String getCallId() {
        return mRtcEngine.getCallId();
    }

    @Override
    public long getNativeHandle() {
        if (mRtcEngine != null) {
            return mRtcEngine.getNativeHandle();
        }

        return -1;
    }


    @Override
    public String getParameter(String parameter, String args) {
        if (mRtcEngine != null) {
            return mRtcEngine.getParameter(parameter, args);
        }

        return "";
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Set only by useHardwareEncoder and exposed through isSoftwareEncoder. Its default of false
     * means hardware encoding is requested.
     */
    private boolean mRequestSoftwareEncoder = false;
    public boolean isSoftwareEncoder() {
        return mRequestSoftwareEncoder;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        if (mRtcEngine != null) {
            return mRtcEngine.isSpeakerphoneEnabled();
        }

        return false;
    }

    @Override
    public synchronized int joinChannel(String channelId, String info, String uid, int joinChannelSuccess) {
        String token = QHLiveCloudConfig.getInstance().getToken();

        // The flag is set only by the onJoinChannelSuccess callback and cleared by onLeaveChannel
        // or destroy, so joinChannel returns -2 until the engine confirms a leave.
        if (mJoinChannelSuc.get()) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, call joinChannel, but mJoinChannelSuc is TRUE, return!!");
            return -2;
        }

        // Stored before the uid is validated, so a -101 failure still leaves the new channel and
        // uid in place for later logs and stats.
        mChannelName = channelId;
        myUid = uid;
        int myUidInt = -1;
        try {
            myUidInt = Integer.parseInt(myUid);
        } catch (Exception e) {
            e.printStackTrace();
            HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn, joinChannel failed, uid transform to int failed, use Agora!");
            return -101;
        }

        int joinChannelState = -1;
        String mainAddr = QHLiveCloudConfig.getInstance().getMainAddr();
        if (mRtcEngine != null) {
            // These engine parameters are applied before every join, immediately before
            // joinChannel, so they cover each session.
            mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"AACLC\"}");
            mRtcEngine.setParameters("{\"che.video.maxVideoPayload\":1200}");
            // The token comes from the shared config, not from the caller. The "info" string is
            // passed to the engine as optional info.
            joinChannelState = mRtcEngine.joinChannel(token, channelId, info, myUidInt);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + uid + ", channelName: " + channelId
                + "， loginResult: " + joinChannelState + " object: " + this);

        String streamId = QHLiveCloudConfig.getInstance().getSN();
        String rtcIsp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", channelId);
        statsItems.put("optionalInfo", info);
        statsItems.put("uid", uid);
        statsItems.put("result", joinChannelState);
        statsItems.put("rtmpAddress", mainAddr);
        statsItems.put("sn", streamId);
        statsItems.put("rtcIsp", rtcIsp);
        statsItems.put("appId", appId);

        if (mRtcEngine != null) {
            statsItems.put("hostinSdkVersion", RtcEngine.getSdkVersion());
        }
        notifyHostinStat.notifyStat(301, 0, statsItems);
        // The role becomes "anchor" when the channel name equals the configured stream SN,
        // otherwise "guest". It tags all later feedback. An empty channel name keeps the previous
        // role.
        if (!TextUtils.isEmpty(mChannelName)) {
            if (mChannelName.equals(QHLiveCloudConfig.getInstance().getSN())) {
                mActualRoleMode = "anchor";
            }else{
                mActualRoleMode = "guest";
            }

        }
        return joinChannelState;
    }

    @Override
    public int joinChannel(String channelId, String uid, int type) {
        // Convenience form that joins with empty optional info.
        return joinChannel(channelId, "", uid, type);
    }


    @Override
    public synchronized int leaveChannel() {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.leaveChannel();
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do leaveChannel(), channel: "
                + mChannelName + " object : " + this);
        // Stopping the repeating task before removing the URL keeps a pending tick from adding the
        // main URL back after it is removed.
        removeAutoAddPublishStreamTask();
        removePublishStream();
        removeMergeStreamForAgora();
        cancelCallbackOnConnectionLost();

        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        notifyHostinStat.notifyStat(304, ret, statsItems);

        return ret;
    }


    @Override
    public void monitorBluetoothHeadsetEvent(boolean enabled) {
        if (mRtcEngine != null) {
            mRtcEngine.monitorBluetoothHeadsetEvent(enabled);
        }
    }

    @Override
    public void monitorConnectionEvent(boolean enabled) {

    }


    @Override
    public void monitorHeadsetEvent(boolean enabled) {
        if (mRtcEngine != null) {
            mRtcEngine.monitorHeadsetEvent(enabled);
        }
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {
        if (mRtcEngine != null) {
            return mRtcEngine.muteAllRemoteAudioStreams(mute);
        }

        return -1;
    }


    @Override
    public int muteAllRemoteVideoStreams(boolean mute) {
        if (mRtcEngine != null) {
            return mRtcEngine.muteAllRemoteVideoStreams(mute);
        }

        return -1;
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.muteLocalAudioStream(muted);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalAudioStream, muted: " + muted);
        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        statsItems.put("uid", myUid);
        statsItems.put("muted", muted);
        statsItems.put("type", "audio");
        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(309, ret, statsItems);
        }
        return ret;
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.muteLocalVideoStream(muted);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalVideoStream, muted: "
                + muted + ",channel: " + mChannelName + ", uid: " + myUid);
        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        statsItems.put("uid", myUid);
        statsItems.put("muted", muted);
        statsItems.put("type", "video");
        notifyHostinStat.notifyStat(309, ret, statsItems);
        return ret;
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean mute) {
        int uidInt;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        int res = -1;
        if (mRtcEngine != null) {
            res = mRtcEngine.muteRemoteAudioStream(uidInt, mute);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteAudioStream, "
                + "uid: " + uid + ",muted: " + mute + ", result: " + res);

        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        statsItems.put("uid", uid);
        statsItems.put("muted", mute);
        statsItems.put("type", "audio");
        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(309, res, statsItems);
        }
        return res;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean mute) {
        int uidInt;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        int res = -1;
        if (mRtcEngine != null) {
            res = mRtcEngine.muteRemoteVideoStream(uidInt, mute);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteVideoStream, "
                + "uid: " + uid + ",muted: " + mute + ", result: " + res);

        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        statsItems.put("uid", uid);
        statsItems.put("muted", mute);
        statsItems.put("type", "video");
        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(309, res, statsItems);
        }
        return res;
    }

    @Override
    public int pauseAudioMixing() {
        if (mRtcEngine != null) {
            return mRtcEngine.pauseAudioMixing();
        }
        return -1;
    }

    @Override
    public void releaseEngine() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, releaseEngine()..." );

    }

    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: removeRemoteVideo, "
                + "channel: " + mChannelName
                + ", streamId: " + streamId + ", uid: " + uid);
        int uidInt = 0;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        statsItems.put("uid", uidInt);
        statsItems.put("streamId", streamId);
        notifyHostinStat.notifyStat(312, 0, statsItems);
        if (mRtcEngine != null) {
            mRtcEngine.setRemoteVideoRenderer(uidInt, null);
        }

        return 1;
    }

    public int rate(String callID, int rating, String description) {
        return mRtcEngine.rate(callID, rating, description);
    }

    @Override
    public int renewChannelKey(String s) {
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        if (mRtcEngine != null) {
            return mRtcEngine.resumeAudioMixing();
        }
        return -1;
    }

    private QHLiveCloudMediaSideCallback mediaSideCallback;
    /**
     * Queue of framed messages shared by sendMediaSideInfo (producer, caller thread) and the
     * metadata observer (consumer, engine thread). Vector's per-call locking covers each add and
     * remove.
     */
    private Vector vMediaSideInfo = new Vector();
    /**
     * 16-byte fixed prefix written at the start of every outgoing metadata frame. getContentFrom
     * skips the same length on receipt.
     */
    private byte[] UUID2 =  {(byte)0xFA,0x32,0x54,0x3B,0x35,0x66,0x47,(byte)0xB1,(byte)0xB8,0x2,0x27,(byte)0xD2,(byte)0x8F,0x5B,(byte)0x8C,(byte)0xA1};
    @Override
    public int sendMediaSideInfo(byte[] data) {
        if(data==null || data.length==0){
            return -10085;
        }
        int lenData = data.length;
        // Predicts how many length bytes the loop below writes, one per started 255-byte step.
        // Examples: 10 bytes gives 1, 255 gives 2 (255, 0), 300 gives 2 (0xFF, 45), and 510 gives
        // 3 (0xFF, 255, 0).
        int fixedLength = lenData/255+1;
        byte[] magicTag = {0xc};
        int totalBufferLen = data.length + UUID2.length+  1+fixedLength;
        // Header overhead is 17 bytes plus the length bytes. Data of 1003 bytes gives 1003+17+4 =
        // 1024 and fits, while 1004 bytes gives 1025 and is rejected.
        if(totalBufferLen>1024){
            return -10086;
        }
        if(vMediaSideInfo == null){
            return -10087;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(totalBufferLen);
        // UUID + 0xC + 长度字节 + 消息体
        buffer.put(UUID2,0,UUID2.length);
        buffer.put(magicTag,0,1);
        // Writes 0xFF for each full 255 still exceeded, then the remainder. A remainder of exactly
        // 255 is followed by a 0 byte, so the receiver's run of 0xFF bytes always ends on a byte
        // other than 0xFF.
        while(lenData > 0) {
            if(lenData > 255) {
                buffer.put((byte)0xFF);
            }else if(lenData == 255) {
                buffer.put((byte)lenData);
                buffer.put((byte)0);
            }else if(lenData > 0){
                buffer.put((byte)lenData);
            }
            lenData -= 255;
        }
        buffer.put(data,0,data.length);
        // flip moves the position back to 0 so the get below copies the whole frame into the heap
        // array that is queued.
        buffer.flip();
        byte[] tmpBuffer = new byte[totalBufferLen];
        if(buffer.isReadOnly()){
            return -10087;
        }
        buffer.get(tmpBuffer);
        vMediaSideInfo.add(tmpBuffer);
        return 0;
    }

    public int sendStreamMessage(int i, byte[] bytes) {
        return mRtcEngine.sendStreamMessage(i, bytes);
    }

    private StubStreamingClient mStreamingClient = null;

    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback callback) {
        if (mPreProcessing != null) {
            mPreProcessing.registerPreProcessing();
        }

        if (callback != null) {
            if (mPreProcessing != null) {
                mPreProcessing.openMixedAudio(true);
            }
        }

        if (mStreamingClient != null) {
            mStreamingClient.setudioFrameCallback(callback);
        }
        return 0;
    }

    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback) {
        return 0;
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        if(mRtcEngine!=null){
            return mRtcEngine.setAudioMixingPosition(pos);
        }
        return -1;
    }


    @Override
    public int setAudioProfile(int profile, int scenario) {
        if (mRtcEngine != null) {
            return mRtcEngine.setAudioProfile(profile, scenario);
        }

        return -1;
    }

    @Override
    public int setChannelProfile(int profile) {
        if (mRtcEngine != null) {
            return mRtcEngine.setChannelProfile(profile);
        }

        return -1;
    }

    private int mCurrRoleMode;  // QHLiveCloudConstant.CLIENT_ROLE_XXXX;
    @Override
    public int setClientRole(int role) {
        mCurrRoleMode = role;
        if (mRtcEngine != null) {
            if (role == 8) {
                return mRtcEngine.setClientRole(1);
            } else {
                return mRtcEngine.setClientRole(role);
            }
        }

        return -1;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setEnableSpeakerphone(enabled);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setEnableSpeakerphone, enabled: "
                + enabled + ",result: " + ret);
        return ret;
    }

    @Override
    public int setEncryptionMode(String mode) {
        if (mRtcEngine != null) {
            return mRtcEngine.setEncryptionMode(mode);
        }
        return -1;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        if (mRtcEngine != null) {
            return mRtcEngine.setEncryptionSecret(secret);
        }

        return -1;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        if (mRtcEngine != null) {
            return mRtcEngine.setLocalRenderMode(renderMode);
        }

        return -1;
    }


    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        if (mRtcEngine != null) {
            return mRtcEngine.setLogFile(filePath);
        }

        return -1;
    }

    @Override
    public int setLogFilter(int filter) {
        if (mRtcEngine != null) {
            return mRtcEngine.setLogFilter(filter);
        }

        return -1;
    }


    @Override
    public int setLowStreamConfig(int width, int height, int frameRate, int bitRate) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setLowStreamConfig"
                + " width: " + width
                + ", height: " + height
                + ", fps: " + frameRate
                + ", birtate: " + bitRate);
        // Low-stream settings are sent as a JSON engine parameter. For example, 320, 240, 15 and
        // 200 produce
        // {"che.video.lowBitRateStreamParameter":{"width":320,"height":240,"frameRate":15,"bitRate":200}}.
        String strLow = "{\"che.video.lowBitRateStreamParameter\":{\"width\":%d,\"height\":%d,\"frameRate\":%d,\"bitRate\":%d}}";
        if (mRtcEngine != null) {
            String strLow2 = String.format(strLow, width, height, frameRate, bitRate);
            return mRtcEngine.setParameters(strLow2);
        }

        return -1;
    }

    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback mediaSideCallback) {
        this.mediaSideCallback = mediaSideCallback;
        return 0;
    }

    /**
     * Set by setMixStreamInfo. It is read by transcoding, the mix publish URL, background color
     * and every feedback message, and may stay null.
     */
    private QHLiveCloudHostInEngine.QHMixStreamConfig mMixStreamConfig;
    /**
     * Set by updateMixStreamConfig and turned into transcoding users in setLiveTranscodingToAgora.
     */
    private QHLiveCloudHostInEngine.QHMixStreamRegion[] mMixStreamRegions;
    @Override
    public int setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig mixStreamConfig) {
        this.mMixStreamConfig = mixStreamConfig;
        addMergeStreamToAgora();

        return 0;
    }

    @Override
    public int setParameters(String s) {
        // Every parameter string is logged before it is forwarded, including the start-bitrate
        // strings built by the video profile methods.
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setParameters: var: " + s);
        if (mRtcEngine != null) {
            return mRtcEngine.setParameters(s);
        }

        return -1;
    }

    @Override
    public void setPreferHeadset(boolean enablePreferHeadset) {
        if (mRtcEngine != null) {
            mRtcEngine.setPreferHeadset(enablePreferHeadset);
        }
    }


    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        int uidInt = 0;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        if (mRtcEngine != null) {
            return mRtcEngine.setRemoteRenderMode(uidInt, renderMode);
        }

        return -1;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback callback) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        int uidInt = 0;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setRemoteVideoStreamType(uidInt, streamType);
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:setRemoteVideoStreamType, uid: " + uid
                + ", streamType: " + streamType + ", result: " + ret);
        return ret;
    }

    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE fps, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
        VideoEncoderConfiguration.FRAME_RATE fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        switch (fps.getValue()) {
            default:
            case 15:
                fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                break;
            case 30:
                fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
                break;
            case 24:
                fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
                break;
            case 10:
                fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
                break;
            case 7:
                fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
                break;
            case 1:
                fps2 = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
                break;
        }

        VideoEncoderConfiguration.ORIENTATION_MODE orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
        switch (orientationMode.getValue()) {
            default:
            case 0:
                orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
                break;

            case 1:
                orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
                break;
            case 2:
                orientationModeAgora = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                break;
        }

        if (mRtcEngine != null) {

            VideoEncoderConfiguration vec = new VideoEncoderConfiguration(width, height, fps2, bitrate, orientationModeAgora);
            return mRtcEngine.setVideoEncoderConfiguration(vec);
        }

        return -1;
    }


    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setVideoProfile(profile, swapWidthAndHeight);
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setVideoProfile, profile: "
                + profile + ", swapWidthAndHeight: " + swapWidthAndHeight);

        int maxBitrate = GPVideoProfile.getVideoProfile(profile, swapWidthAndHeight).getEncoderBitrate();
        int minBitrate = 300;

        int bitrate = (int) (maxBitrate * 0.6f);
        if (bitrate < minBitrate) {
            bitrate = minBitrate > maxBitrate ? maxBitrate : minBitrate;
        }

        String bstr = String.format("{\"che.video.startVideoBitRate\": %d}", bitrate);
        setParameters(bstr);
        if (mRtcEngine != null) {
            mRtcEngine.setVideoQualityParameters(true);
        }

        return ret;
    }

    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setVideoProfileEx, width: "
                + width + ", height: " + height + ", frameRate:"
                + frameRate + ",bitrate:" + bitrate);
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setVideoProfile(width, height, frameRate, bitrate);
        }

        int startBitrate = bitrate < 300 ? 300 : bitrate;
        String bstr = String.format("{\"che.video.startVideoBitRate\": %d}", startBitrate);
        setParameters(bstr);
        if (mRtcEngine != null) {
            mRtcEngine.setVideoQualityParameters(true);
        }
        return ret;
    }

    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setupLocalVideo, renderMode: "
                + renderMode + ", uid: " + uid + ", EnableSDKBeautyCapture: " + mEnableSDKBeautyCapture);
        int uidInt = 0;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }
        if (mEnableSDKBeautyCapture) {
            if (!(view instanceof QHHostinSurfaceView)) {
                throw new RuntimeException("setupLocalVideo must use QHHostinSurfaceView!");
            }
            if (liveCloudVideoSourceForAgora == null) {
                liveCloudVideoSourceForAgora = new QHLiveCloudVideoSourceForAgora(this);
                // Attached before the trans mode is set, and only on first creation. Later
                // beauty-mode calls reuse the same attached source.
                liveCloudVideoSourceForAgora.attach();
                liveCloudVideoSourceForAgora.setVideoTransMode(2);
            }
            mBeautySurfaceView = (QHHostinSurfaceView) view;
            if (mBeautySurfaceView != null) {
                mBeautySurfaceView.setLiveCloudVideoSourceForAgora(liveCloudVideoSourceForAgora);
            }
            return 0;
        } else {
            if (!(view instanceof SurfaceView)) {
                throw new RuntimeException("setupLocalVideo must use GLSurfaceView!");
            }
            SurfaceView sv = (SurfaceView) view;
            if (mRtcEngine != null) {
                VideoCanvas vc = new VideoCanvas(sv, renderMode, uidInt);
                return mRtcEngine.setupLocalVideo(vc);
            }

            return -1;
        }
    }

    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn,setupRemoteVideo, uid:" + uid
                + ",renderMode: " + renderMode + ",streamId:" + streamId);
        int uidInt = 0;
        try {
            uidInt = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }
        int ret = -1;
        if (view instanceof SurfaceView) {
            SurfaceView sv = (SurfaceView) view;
            if (mRtcEngine != null) {
                VideoCanvas vc = new VideoCanvas(sv, renderMode, uidInt);
                ret = mRtcEngine.setupRemoteVideo(vc);
            }
            setRemoteVideoStreamType(uid, 0);
        } else if (view instanceof Surface) {
            Surface surface = (Surface) view;
            // Each call builds a new helper, which is given the event listener so it can report to
            // the same listener.
            QHVCRemoteVideoHelper consumer = new QHVCRemoteVideoHelper(mContext, surface, uid);
            consumer.init(null);
            consumer.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            consumer.setPixelFormat(MediaIO.PixelFormat.I420);

            consumer.setEngineEventHandler(mEngineEventHandler);

            if (mRtcEngine != null) {
                ret = mRtcEngine.setRemoteVideoRenderer(uidInt, consumer);
            }
        } else {
            throw new RuntimeException("setupRemoteVideo must use GLSurfaceView!");
        }
        Map<String, Object> statsItems = new HashMap<>();
        statsItems.put("channel", mChannelName);
        statsItems.put("uid", uid);
        statsItems.put("renderMode", renderMode);
        statsItems.put("streamId", streamId);
        notifyHostinStat.notifyStat(310, ret, statsItems);
        return ret;
    }

    @Override
    public int startAudioMixing(String s, boolean loopback, boolean replace, int cycle) {
        if (mRtcEngine != null) {
            return mRtcEngine.startAudioMixing(s, loopback, replace, cycle);
        }

        return -1;
    }


    @Override
    public int startAudioRecording(String path) {
        if(mRtcEngine!=null){
            return mRtcEngine.startAudioRecording(path, 2);
        }
        return -1;
    }

    public int startEchoTest() {
        return mRtcEngine.startEchoTest();
    }

    @Override
    public int startPreview() {
        int ret = -1;
        if (mEnableSDKBeautyCapture) {

            if (mBeautySurfaceView != null) {
                mBeautySurfaceView.startPreview();
                ret = 0;
            }
        } else {
            if (mRtcEngine != null) {
                ret = mRtcEngine.startPreview();
            }
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: startPreview()... EnableSDKBeautyCapture:"
                + mEnableSDKBeautyCapture + ", result: " + ret);

        return ret;
    }


    @Override
    public int stopAudioMixing() {
        if (mRtcEngine != null) {
            return mRtcEngine.stopAudioMixing();
        }

        return -1;
    }



    @Override
    public int stopAudioRecording() {
        if(mRtcEngine!= null){
            return mRtcEngine.stopAudioRecording();
        }
        return -1;
    }

    public int stopEchoTest() {
        return mRtcEngine.stopEchoTest();
    }

    @Override
    public int stopPreview() {
        int ret = -1;
        if (mEnableSDKBeautyCapture) {

            if (mBeautySurfaceView != null) {
                mBeautySurfaceView.stopPreview();
                ret = 0;
            }
        } else {
            if (mRtcEngine != null) {
                ret = mRtcEngine.stopPreview();
            }
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: stopPreview()...");

        return ret;
    }

    @Override
    public int switchCamera() {
        int ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.switchCamera();
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do switchCamera()...., result : " + ret);
        return ret;
    }

    /**
     * Package-private and created in the constructor. destroy sets it to null, after which every
     * feedback call is skipped.
     */
    QHLCHostInFeedback mFeedBack;
    /**
     * Sent bitrate and frame rate from onLocalVideoStats, used by the heartbeat, periodic feedback
     * and the leave report.
     */
    private int mCurrSentBitrate;
    private int mCurrSentFrameRate;
    /**
     * Audio send bitrate copied from each onRtcStats. It appears only in periodic feedback.
     */
    private int mCurrSentAudioBitrate;

    /**
     * Local tx and rx quality cached by onNetworkQuality. They are 0 until the first report for
     * the local user.
     */
    private int mCurrTxQuality;
    private int mCurrRxQuality;

    /**
     * Runs on each onRtcStats and acts once more than mFeedBackStatusInterval seconds have passed
     * (over 10000 ms for 10). Before the first feedback of a session the gap is measured from
     * construction or from the previous session. The clock advances even when feedback is over, so
     * stat items are built but not sent.
     */
    private void feedbackForRtcStats() {
        long currTime = System.currentTimeMillis();
        long interval = currTime - lastFeedBackTime;
        if (interval > mFeedBackStatusInterval * 1000) {
            if (mFeedBack != null && !mFeedBackOver.get()) {
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
            }
            lastFeedBackTime = System.currentTimeMillis();
            Map<String, Object> statsItems = new HashMap<>();
            JSONObject rtmp_stats = new JSONObject();
            try {
                String mainRtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr();
                rtmp_stats.put("dst", mainRtmpAddr);

                String mixRtmpAddr = null;
                int outWidth = 0, outHeight = 0;
                if (mMixStreamConfig != null) {
                    mixRtmpAddr = mMixStreamConfig.getMixStreamAddr();
                    outWidth = mMixStreamConfig.getCanvasWidth();
                    outHeight = mMixStreamConfig.getCanvasHeight();
                }

                // A non-empty mix address marks mixed output (mode 3, with the mix target and
                // canvas size). Otherwise mode 1 is reported with only the main address.
                if (!TextUtils.isEmpty(mixRtmpAddr)) {
                    rtmp_stats.put("mode", 3);
                    rtmp_stats.put("mix_dst", mixRtmpAddr);
                    rtmp_stats.put("out_width", outWidth);
                    rtmp_stats.put("out_height", outHeight);
                } else {
                    rtmp_stats.put("mode", 1);  // 1: 普通直播流
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            statsItems.put("sendQuality", mCurrTxQuality);

            statsItems.put("sendBitrate", mCurrSentBitrate);
            statsItems.put("sendFps", mCurrSentFrameRate);
            statsItems.put("sendAudioBitRate", mCurrSentAudioBitrate);

            // totalTime counts from the last onJoinChannelSuccess, and timeDuration is the gap
            // since the previous feedback.
            statsItems.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
            statsItems.put("timeDuration", interval);
            statsItems.put("rtc_ctx", rtmp_stats.toString());
            if (mFeedBack != null && !mFeedBackOver.get()) {
                mFeedBack.notifyFeedback(statsItems, mActualRoleMode,  mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0, "-1");
            }
        }
    }

    /**
     * Interval in seconds between periodic feedback messages. The constructor raises values below
     * 1 to 10.
     */
    private int mFeedBackStatusInterval = 0;

    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();

    /**
     * Sends the closing feedback (the true flag) and the final combined-stream report, then sets
     * mFeedBackOver. Without a feedback object the flag stays as it was. sendBitrate is added only
     * when stats exist.
     */
    private void feebackForLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        Map<String, Object> statsItems = new HashMap<>();
        long totalTime = System.currentTimeMillis() - startFeedBackTime;
        long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
        statsItems.put("totalTime", totalTime);
        statsItems.put("timeDuration", timeDuration);
        statsItems.put("sendQuality", mCurrTxQuality);

        if (stats != null) {
            statsItems.put("sendBitrate", stats.txKBitRate);
        }
        statsItems.put("sendFps", mCurrSentFrameRate);
        statsItems.put("sendAudioBitRate", stats.txAudioKBitRate);
        if (mFeedBack != null) {
            mFeedBack.notifyFeedback(statsItems, mActualRoleMode,  mChannelName, QHLiveCloudConfig.getInstance().getSN(), true, 0, "-1");
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, true, 0);
            mFeedBackOver.set(true);
        }
    }

    // 在onJoinChannelSuccess里面调用
    private void autoAddPublishStream() {
        if (mAddPublishStreamExecutorService == null && mAddPublishStreamExecutorService == null) {
            mAddPublishStreamExecutorService = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora");
            mAddPublishStreamExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    addPublishStream();
                }
            }, 1, 60, TimeUnit.SECONDS);
        }
    }

    private ScheduledExecutorService mAddPublishStreamExecutorService = null;
    // 在leaveChannel中停止
    private void removeAutoAddPublishStreamTask() {
        // Like cancelCallbackOnConnectionLost, it blocks until any run in progress finishes, so no
        // add can happen after leaveChannel removes the URL.
        if (mAddPublishStreamExecutorService != null) {
            mAddPublishStreamExecutorService.shutdown();
            try {
                mAddPublishStreamExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAddPublishStreamExecutorService = null;
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeAutoAddPublishStreamTask success!! ");
        }
    }

    private String mActualRoleMode ="anchor";

    /**
     * 加主推流
     */
    private void addPublishStream() {
        // Publishes the main address without transcoding. It does nothing when there is no engine
        // or the configured address is empty.
        String addr = QHLiveCloudConfig.getInstance().getMainAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(addr)) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, addPublishStreamUrl: " + addr + ", transcodingEnabled: " + false);
            mRtcEngine.addPublishStreamUrl(addr, false);
        }
    }

    /**
     * 移除主推流
     */
    private void removePublishStream() {
        // Reads the same config address that addPublishStream used, so a change in the config
        // between the two calls affects which URL is removed.
        String addr = QHLiveCloudConfig.getInstance().getMainAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(addr)) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removePublishStreamUrl: " + addr);
            mRtcEngine.removePublishStreamUrl(addr);
        }
    }

    /**
     * 启用转码推流
     * 如果已启用自家合流，不启用agora合流；
     * 检查合流配置
     */
    private int addMergeStreamToAgora() {
        // Return codes: -1 when the in-house combine is used, -2 without a mix config, -3 before
        // join. Otherwise it returns the engine's addPublishStreamUrl result with transcoding on,
        // or -1 when there is no engine or the mix address is empty.
        if (mUseLiveCloudCombineStream) {
            return -1;
        }

        if (mMixStreamConfig == null) {
            return -2;
        }

        if (!mJoinChannelSuc.get()) {
            return -3;
        }

        int ret = -1;
        String mixAddr = mMixStreamConfig.getMixStreamAddr();
        if (mRtcEngine != null && !TextUtils.isEmpty(mixAddr)) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, addPublishStreamUrl: " + mixAddr + ","
                    + "transcodingEnabled: true");
            ret = mRtcEngine.addPublishStreamUrl(mixAddr, true);
        }

        HostinLogger.i("LiveCloudHostIn", "addPublishStreamUrl: " + mixAddr + ", result : " + ret);
        return ret;
    }

    /**
     *  移除agora合流推流地址
     */
    private void removeMergeStreamForAgora() {
        // Skipped when the in-house combine is used. It removes the mix URL only when both a
        // config and a non-empty address exist.
        if (mUseLiveCloudCombineStream) {
            return;
        }

        if (mMixStreamConfig != null) {
            String mixAddr = mMixStreamConfig.getMixStreamAddr();
            if (mRtcEngine != null && !TextUtils.isEmpty(mixAddr)) {
                mRtcEngine.removePublishStreamUrl(mixAddr);
            }
        }
    }

    /**
     *  合流背景色，去掉"#"前缀后解析，失败返回0
     * */
    private int getMergeStreamBackgroundColor() {
        // Parses the config's color as hex after dropping a leading "#". For example, "#FF8800"
        // becomes 16746496. Null, empty, non-hex, or values beyond int range such as "FF000000"
        // make parseInt throw, and 0 is returned.
        if (mMixStreamConfig != null) {
            String colorCombile = mMixStreamConfig.getBackgroundColor();
            if (!TextUtils.isEmpty(colorCombile)) {
                if (colorCombile.startsWith("#")) {
                    colorCombile = colorCombile.substring(1, colorCombile.length());
                }
            }

            try {
                return Integer.parseInt(colorCombile, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * 设置合流参数
     * 如果已启用自家合流，不启用agora合流；
     * 检查合流配置
     */
    private int setLiveTranscodingToAgora() {
        // Builds the transcoding layout from the stored config and regions and returns the engine
        // result. It returns -1 when the in-house combine is used, when there is no config, or
        // when there is no engine. It does not check the joined flag itself; its callers do.
        if (mUseLiveCloudCombineStream) {
            return -1;
        }

        if (mMixStreamConfig == null) {
            return -1;
        }

        int ret;

        LiveTranscoding transcoding = new LiveTranscoding();

        transcoding.width = mMixStreamConfig.getCanvasWidth();
        transcoding.height = mMixStreamConfig.getCanvasHeight();
        transcoding.videoBitrate = mMixStreamConfig.getVideoBitrate();
        transcoding.videoFramerate = mMixStreamConfig.getVideoFps();
        // The GOP is in frames: an I-frame interval of 2 s at 15 fps gives 30.
        transcoding.videoGop = mMixStreamConfig.getIframeInterval() * mMixStreamConfig.getVideoFps();

        // Only 48000 and 32000 are mapped directly. Any other sample rate, including 44100,
        // becomes the 44100 type.
        if (mMixStreamConfig.getAudioSampleRate() == 48000) {
            transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_48000;
        } else if (mMixStreamConfig.getAudioSampleRate() == 32000) {
            transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;
        } else {
            transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
        }
        transcoding.audioBitrate = mMixStreamConfig.getAudioBitrate();
        transcoding.audioChannels = mMixStreamConfig.getAudioNumsChannel();

        transcoding.backgroundColor = getMergeStreamBackgroundColor();

        if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
            for (QHLiveCloudHostInEngine.QHMixStreamRegion region : mMixStreamRegions) {
                LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();

                // Non-numeric user ids become uid 0 through strUid2int, which logs the error.
                user.uid = strUid2int(region.userID);
                user.x = region.x;
                user.y = region.y;
                user.width = region.width;
                user.height = region.height;
                // Region z-orders are shifted up by one, so region 0 is sent as 1.
                user.zOrder = region.zOrder + 1;
                user.alpha = (float) region.alpha;

                transcoding.addUser(user);
            }
        }

        ret = -1;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setLiveTranscoding(transcoding);
        }

        return ret;
    }


    @Override
    public int updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] mixStreamRegions) {
        if (mixStreamRegions != null && mixStreamRegions.length > 0) {
            StringBuffer sb = new StringBuffer();
            int len =  mixStreamRegions.length;
            for (int i=0;i<len; i++) {

                sb.append(" mixStreamRegions: " + mixStreamRegions[i].toString());
            }

            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, updateMixStreamConfig, "
                    + "JoinChannelSuc: " + mJoinChannelSuc + sb.toString());
        }

        mMixStreamRegions = mixStreamRegions;
        if (mFeedBack != null) {
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
        }

        if (!mJoinChannelSuc.get()) {
            return -1;
        }

        if (mUseLiveCloudCombineStream) {
            return 0;
        }

        int ret = -1;
        if (mRtcEngine != null) {
            ret = setLiveTranscodingToAgora();
        }

        return ret;
    }

    /**
     * Returns 0 for null or non-numeric input after logging the exception message.
     */
    private int strUid2int(String str) {
        int ret = 0;
        try {
            ret = Integer.valueOf(str);
        }catch (Exception e){
            Logger.e("LiveCloudHostIn",e.getMessage());
        }
        return ret;
    }

    @Override
    public int useHardwareEncoder(boolean enabled) {
        boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + enabled
                + ", supportHwEncode: " + supportHwEncode);

        if (supportHwEncode == false) {
            enabled = false;
        }

        if (mRtcEngine != null) {
            if (enabled == true) {
                mRequestSoftwareEncoder = false;
            } else {
                mRequestSoftwareEncoder = true;
            }
            return 0;
        }
        return -1;
    }

}
