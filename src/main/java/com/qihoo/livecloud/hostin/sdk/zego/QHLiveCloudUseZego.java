/*
 * Adapts the Zego audio and video kit to the QHLiveCloudHostInEngine interface, covering channel
 * joins, publishing the local stream, playing remote streams into views, and reporting stats and
 * feedback. Joining takes two steps. joinChannel registers the Zego callbacks and logs in,
 * onLoginChannel calls startPublish, and only onPublishSucc reports onJoinChannelSuccess and
 * starts periodic feedback. Remote playback links uids, stream IDs and Zego view indexes through
 * userStreamIdMap, viewIndexMap and streamViewMap, and the quality, media-side and volume paths
 * later read these maps to name the user. Quality callbacks cache the last publish numbers, which
 * feed heartbeat stats, feedback and the final leave or connection-lost report. Two scheduled
 * executors run the volume indication and a repeating connection-lost callback, and releaseEngine
 * cancels both before dropping the kit.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.general.QHVideoRecorder;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHLiveCloudUseZego implements QHLiveCloudHostInEngine {

    /**
     * Last video config built by setVideoProfile, setVideoProfileEx or
     * setVideoEncoderConfiguration; each of them replaces it with a fresh High-level config before
     * applying it to the kit.
     */
    private ZegoAvConfig mZegoAvConfig;

    /**
     * Zego ability and information
     */
    private ZegoAVKit mZegoAVKit = null;
    /**
     * Login identity passed to loginChannel; created by the first joinChannel or setupLocalVideo,
     * then updated in place, with its user name formed by createUserName.
     */
    private ZegoUser zegoUser;
    private String userID;
    private String mChannelName;
    /**
     * Role string sent with every feedback report; joinChannel sets "anchor" when the channel
     * equals the configured SN and "guest" otherwise.
     */
    private String mActualRoleMode = "anchor";
    /**
     * Start of the current login attempt; onPublishSucc measures the join elapsed time from here.
     */
    private long startLoginTime = System.currentTimeMillis();
    /**
     * Time of the last heartbeat stat sent from onPublishQualityUpdate; the constructor back-dates
     * it by 60 s.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    /**
     * Reset on publish success; onPublishStop and onPublishQualityUpdate derive the total publish
     * duration in seconds from it.
     */
    private long startPublishTime = System.currentTimeMillis();
    /**
     * Last values cached by onPublishQualityUpdate, reused by the heartbeat stat, periodic
     * feedback and the RtcStats built in onPublishStop.
     */
    private int lastPublishQuality;
    private double lastPublishFPS;
    private double lastPublishBitrate;
    private double lastPublishAudioBitrate;
    /**
     * Video source taken from the Zego manager in the full constructor and handed to the recorder
     * when external render is on.
     */
    private QHLiveCloudVideoSourceForZego mVideoSource;

    private QHLiveCloudMediaSideCallback mediaSideCallback;
    private QHHostinAudioFrameCallback mAudioFrameCallback;
    private QHHostinLocalAudioCallback mLocalAudioCallback;
    /**
     * Camera side that startPublish reapplies to the kit and switchCamera flips.
     */
    private boolean frontCamera = true;
    /**
     * Value last asked of setEnableSpeakerphone, true from the constructor; it is stored before
     * the SDK call, so a failed call still changes it.
     */
    private boolean enableSpeakerphone;
    /**
     * Media-side (SEI) channel opened by the full constructor and set back to null by
     * closeMediaSideInfo; while it is null sendMediaSideInfo returns -10087.
     */
    private ZegoMediaSideInfo mediaSideInfo;
    /**
     * Created lazily by the mix stream helpers and reused for every later mix request.
     */
    private ZegoStreamMixer mStreamMixer;

    private LiveCloudConfig liveCloudConfig;
    /**
     * When true, setupLocalVideo refuses with -1.
     */
    private boolean mUseVideoCapture = false;
    /**
     * Routes preview, camera switching and the local view through mSDKVideoRecorder instead of the
     * Zego kit, and allows setRemoteVideoExternalRender.
     */
    private boolean mUseExternalRender = false;
    /**
     * True from onPublishSucc until onPublishStop or leaveChannel; updateMixStreamConfig refuses
     * to drive the mixer while it is false.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);
    /**
     * Exists only when external render was chosen in the full constructor; destroy releases it and
     * sets it to null.
     */
    private QHVideoRecorder mSDKVideoRecorder;

    private int mCurrRoleMode;
    private QHLCNotifyStat notifyHostinStat;
    /**
     * Seconds between periodic feedback reports; read from cloud control and forced to 10 when
     * absent or below 1.
     */
    private int mFeedBackStatusInterval = 0;
    QHLCHostInFeedback mFeedBack;
    /**
     * True unless cloud control supplies a combined task other than 1; when false, Zego's own
     * stream mixer is driven from the mix regions.
     */
    private boolean mUseLiveCloudCombineStream = true;
    /**
     * startFeedBackTime is reset on publish success and gives totalTime; lastFeedBackTime marks
     * the last periodic report and gives timeDuration.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * 16-byte marker written at the head of each outgoing media-side payload; getContentFrom uses
     * its length to find where incoming content starts.
     */
    private byte[] UUID = new byte[]{-6, 50, 84, 59, 53, 102, 71, -79, -72, 2, 39, -46, -113, 91, -116, -95};
    private final boolean OPEN_SEI_ANTI_COLLISION = false;
    /**
     * Starts true, turns false on publish success and true again after the final stop feedback, so
     * periodic feedback is sent only while a publish is live.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);


    /**
     * audio volume indication timer and connection lost timer
     */
    private ScheduledExecutorService mExecutorService = null;
    /**
     * Repeating connection-lost timer, started by live event 6 and stopped by live event 4 or
     * releaseEngine; null when idle.
     */
    private ScheduledExecutorService mConnectionLostExecutorService = null;
    private final int CONNECTION_LOST_TIMEOUT = 5 * 60;//300sec
    /**
     * eventCallBack
     */
    private QHLiveCloudEngineEventHandler eventCallBack;
    /**
     * Per stream ID, the time of the last per-stream stat sent from onPlayQualityUpdate, which
     * limits that stat to one per 60 s for each stream.
     */
    private HashMap<String, Long> lastRemoteStatsMap = new HashMap<>();


    //****zego mix stream config ****//
    private QHMixStreamConfig mMixStreamConfig;
    /**
     * Regions last passed to updateMixStreamConfig; they become Zego mix inputs and are sent with
     * combine-stream feedback.
     */
    private QHMixStreamRegion[] mMixStreamRegions;
    //****


    //****unity api for zego ***//
    private HashMap<String, String> userStreamIdMap = new HashMap<>();
    /**
     * Stream ID to the view object given to setupRemoteVideo; a stream already present is removed
     * and set up again on the next call.
     */
    private HashMap<String, Object> streamViewMap = new HashMap<>();
    /**
     * Uid to the Zego view index (1 to 10) used for remote view, play, mute and volume calls;
     * every change to it is made under viewIndexMapLock.
     */
    private HashMap<String, Integer> viewIndexMap = new HashMap<>();
    /**
     * Last view index handed out by caluViewIndex; it wraps from 10 back to 1.
     */
    private int mCurrMaxIndex = 0;

    /**
     * Guards viewIndexMap, because the volume timer thread iterates it while API calls add and
     * remove entries.
     */
    private Object viewIndexMapLock = new Object();

    /**
     * Receives Zego login, play, publish and quality events and turns each into engine events on
     * eventCallBack and numbered stats on notifyHostinStat.
     */
    private ZegoLiveCallback mZegoLiveCallback = new ZegoLiveCallback() {
        @Override
        public void onLoginChannel(String liveChannel, int errorCode) {
            // A successful login only leads on to publishing; the app hears of the join from
            // onPublishSucc.
            if (errorCode == 0) {
                if (Logger.LOG_ENABLE) {
                    HostinLogger.i(TAG, "LiveCloudHostIn, login success! liveChannel: " + liveChannel);
                }
                startPublish();
            } else {

                // On failure, stat 302 is sent with elapsed -1, onError(3601, errorCode) is
                // raised, and no publish is attempted.
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", mChannelName);
                map.put("uid", userID);
                map.put("elapsed", -1);
                map.put("rejoin", false);
                notifyHostinStat.notifyStat(302, errorCode, map);

                if (Logger.LOG_ENABLE) {
                    HostinLogger.e(TAG, "LiveCloudHostIn,login failed! errCode: " + errorCode + ",channel:" + liveChannel);
                }

                if (eventCallBack != null) {
                    if (Logger.LOG_ENABLE) {
                        HostinLogger.e(TAG, "LiveCloudHostIn,onError,  Join error, errorType: 3601, retCode: " + errorCode + ",channel:" + liveChannel);
                    }
                    eventCallBack.onError(3601, errorCode);
                }
            }
        }

        @Override
        public void onLogWillOverwrite() {
            HostinLogger.i(TAG, "LiveCloudHostIn:onLogWillOverwrite().");
        }


        @Override
        public void onPlaySucc(String streamID, String liveChannel) {
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onPlaySucc, steamID:" + streamID + ",channel:" + liveChannel);
            }

            if (eventCallBack != null) {
                String uid = "";
                // The uid stays empty when the stream was never set up through setupRemoteVideo or
                // setRemoteVideoExternalRender.
                if (userStreamIdMap.containsKey(streamID)) {
                    uid = userStreamIdMap.get(streamID);
                }
                HostinLogger.i(TAG, "LiveCloudHostIn: callback onUserJoined, uid:" + uid + ",steamID:" + streamID + ", channel:" + liveChannel);
                eventCallBack.onUserJoined(uid, 0);
            }
        }

        @Override
        public void onPlayStop(int errCode, String streamID, String liveChannel) {
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onPlayStop, reCode:" + errCode + ",steamID:" + streamID + ",channel:" + liveChannel);
            }

            // Only abnormal stops, with errCode other than 1, send stat 306.
            if (errCode != 1) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", liveChannel);
                map.put("playError", 1);
                notifyHostinStat.notifyStat(306, errCode, map);
            }

            if (eventCallBack != null) {
                String uid = "";
                if (userStreamIdMap.containsKey(streamID)) {
                    uid = userStreamIdMap.get(streamID);
                }
                // 1 means a normal stop, anything else is reported as an error
                int reason = errCode == 1 ? 0 : 1;
                HostinLogger.i(TAG, "LiveCloudHostIn: callback onUserOffline, uid:" + uid + ",steamID:" + streamID + ", errCode:" + reason + ",channel: " + liveChannel);
                eventCallBack.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onPlayQualityUpdate(String steamID, ZegoPlayStreamQuality quality) {
            // These defaults stand when quality is null: quality -1 and zero rates, rtt, loss and
            // delay.
            double videoFPS = 0.0, videoBitrate = 0.0, audioBitrate = 0.0;
            int qualityInt = -1, rtt = 0, pktLostRate = 0, delay = 0;
            if (quality != null) {
                qualityInt = quality.quality;
                videoFPS = quality.vdecFps;
                videoBitrate = quality.vkbps;
                audioBitrate = quality.akbps;
                rtt = quality.rtt;
                pktLostRate = quality.pktLostRate;
                delay = quality.delay;
            }
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onPlayQualityUpdate, streamID:" + steamID + ",quality:" + qualityInt + ",videoFPS:" + videoFPS + ",videoBitrate:" + videoBitrate + ",audioBitrate: " + audioBitrate + ",rtt: " + rtt + ",pktLostRate:" + pktLostRate + ", delay: " + delay + ",adecFps: " + quality.adecFps + ",anetFps: " + quality.anetFps + ",adjFps: " + quality.adjFps + ",arndFps: " + quality.arndFps + ",audioBreakRate: " + quality.audioBreakRate + ",videoBreakRate: " + quality.videoBreakRate + ",isHardwareVdec: " + quality.isHardwareVdec + ",pktLostRate: " + quality.pktLostRate + ",peerToPeerDelay: " + quality.peerToPeerDelay + ",peerToPeerPktLostRate: " + quality.peerToPeerPktLostRate + ",width: " + quality.width + ",height: " + quality.height + ",totalBytes：" + quality.totalBytes + ",audioBytes: " + quality.audioBytes + ",videoBytes: " + quality.videoBytes + ",cpuAppUsage: " + quality.cpuAppUsage + ",cpuTotalUsage： " + quality.cpuTotalUsage + ",memoryAppUsage: " + quality.memoryAppUsage + ",memoryTotalUsage: " + quality.memoryTotalUsage + ",memoryAppUsed: " + quality.memoryAppUsed);
            }


            // Null when the stream has no mapped uid; the null is passed on unchanged in the
            // events and the stat below.
            String uid = userStreamIdMap.get(steamID);

            if (eventCallBack != null) {
                // Only bitrate, FPS and quality are known here, so the remaining RemoteVideoStats
                // fields are -1.
                eventCallBack.onRemoteVideoStats(new QHLiveCloudEngineEventHandler.RemoteVideoStats(uid, -1, -1, -1,
                        (int) videoBitrate, (int) videoFPS, -1, qualityInt));

                // Any quality outside 0..3 leaves 0, for example the -1 default used when quality
                // is null.
                int qualty = 0;
                // map the Zego quality (0..3) to the engine's network quality levels
                switch (qualityInt) {
                    case 0:
                        qualty = 1;
                        break;
                    case 1:
                        qualty = 2;
                        break;
                    case 2:
                        qualty = 4;
                        break;
                    case 3:
                        qualty = 5;
                        break;
                }

                HostinLogger.i(TAG, "LiveCloudHostIn onNetworkQuality:, uid: " + uid + ", txQuality:" + 0 + ", rxQuality: " + qualty);
                eventCallBack.onNetworkQuality(uid, 0, qualty);
            }

            // Back-dating by 61 s lets the first update for a new stream pass the 60 s check at
            // once; after that, each stream waits more than 60 s between stats.
            long lastTimeStamp = System.currentTimeMillis() - 61 * 1000;
            if (lastRemoteStatsMap.containsKey(steamID)) {
                lastTimeStamp = lastRemoteStatsMap.get(steamID);
            }

            if (System.currentTimeMillis() - lastTimeStamp > 60 * 1000) {
                lastRemoteStatsMap.put(steamID, System.currentTimeMillis());

                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", mChannelName);
                map.put("uid", uid);
                map.put("delay", -1);
                map.put("width", -1);
                map.put("height", -1);
                map.put("receivedBitrate", videoBitrate);
                map.put("videoFPS", videoFPS);
                map.put("rxStreamType", -1);
                map.put("streamId", steamID);
                map.put("rxQuality", qualityInt);

                notifyHostinStat.notifyStat(313, 0, map);
            }

        }

        @Override
        public void onPublishSucc(String streamID, HashMap<String, Object> map) {
            // Publish success is what the engine reports as joining. It sets the joined flag and
            // restarts the feedback and publish clocks.
            mJoinChannelSuc.set(true);
            startFeedBackTime = System.currentTimeMillis();
            startPublishTime = System.currentTimeMillis();
            // Elapsed covers login plus the start of publishing; for example, login at 1000 ms and
            // success at 1850 ms gives 850.
            int elapsedTime = (int) (System.currentTimeMillis() - startLoginTime);

            if (eventCallBack != null) {
                eventCallBack.onJoinChannelSuccess(mChannelName, userID, elapsedTime);
            }
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onJoinChannelSuccess, uid: " + userID + ", streamID: " + streamID + ",channel:" + mChannelName);
            }

            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("channel", mChannelName);
            map1.put("uid", userID);
            map1.put("elapsed", elapsedTime);
            map1.put("rejoin", false);
            notifyHostinStat.notifyStat(302, 0, map1);

            // Clearing the flag lets onPublishQualityUpdate send periodic feedback until
            // onPublishStop sets it again.
            mFeedBackOver.set(false);
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0, "-1");
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, true, false, 0);
            }

            // Flattens the SDK's extra info for the log. String values appear as they are; any
            // other value must be a String[] for the cast to succeed, and it is listed in
            // brackets.
            StringBuffer buffer = new StringBuffer();
            if (map != null) {
                for (String key : map.keySet()) {
                    Object value = map.get(key);
                    buffer.append(key + ":");
                    if (value instanceof String) {
                        buffer.append(value);
                    } else {
                        buffer.append("[");
                        String[] arr = (String[]) value;
                        for (String v : arr) {
                            buffer.append(v + ",");
                        }
                        buffer.append("]");
                    }
                    buffer.append(",");
                }
            }
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onPublishSucc, streamID: " + streamID + ",channel:" + mChannelName + ", map: " + buffer.toString());
            }
        }

        @Override
        public void onPublishStop(int errCode, String streamID) {
            // Clearing the flag first stops updateMixStreamConfig from driving the mixer once
            // publishing has ended.
            mJoinChannelSuc.set(false);
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onPublishStop, " + " retCode:" + errCode + ",streamID:" + streamID + ",channel:" + mChannelName);
            }

            // Whole seconds since publish success; for example, 125400 ms gives 125.
            long totalDuration = (System.currentTimeMillis() - startPublishTime) / 1000;
            // Codes without a mapping in getErrorCode come back unchanged, including 1 for a
            // normal stop, which is then reported to feedback as 0.
            int newCode = getErrorCode(errCode);

            // Feed back
            HashMap<String, Object> map = new HashMap<>();
            // totalTime spans the whole publish, while timeDuration covers only the stretch since
            // the last periodic report.
            long totalTime = System.currentTimeMillis() - startFeedBackTime;
            long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
            map.put("totalTime", totalTime);
            map.put("timeDuration", timeDuration);
            map.put("sendQuality", lastPublishQuality);
            map.put("sendBitrate", lastPublishBitrate);
            map.put("sendFps", lastPublishFPS);
            map.put("sendAudioBitRate", lastPublishAudioBitrate);
            if (newCode == 1) {
                newCode = 0;
            }

            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(map, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), true, newCode, "-1");
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, true, newCode);
                // Marks feedback finished so that no periodic report follows this final one.
                mFeedBackOver.set(true);
            }


            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("channel", mChannelName);
            // A normal stop (1) sends the summary stat 305 with unknown counters set to -1; any
            // other code sends 306 and 307 carrying the raw code.
            if (errCode == 1) {
                map1.put("totalDuration", totalDuration);
                map1.put("txBytes", -1);
                map1.put("rxBytes", -1);
                map1.put("txKBitRate", -1);
                map1.put("rxKBitRate", -1);
                map1.put("txAudioKBitRate", -1);
                map1.put("rxAudioKBitRate", -1);
                map1.put("txVideoKBitRate", -1);
                map1.put("rxVideoKBitRate", -1);
                map1.put("cpuTotalUsage", -1);
                map1.put("cpuAppUsage", -1);
                notifyHostinStat.notifyStat(305, 0, map1);
            } else {
                map1.put("playError", 0);
                notifyHostinStat.notifyStat(306, errCode, map1);

                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("channel", mChannelName);
                map2.put("streamId", streamID);
                notifyHostinStat.notifyStat(307, errCode, map2);
            }

            if (eventCallBack != null) {
                if (errCode == 1) {
                    HostinLogger.i(TAG, "LiveCloudHostIn:callback onLeaveChannel,  retCode:" + errCode + ",streamID:" + streamID + ",channel:" + mChannelName + ", lastPublishQuality: "
                            + lastPublishQuality + ", lastFps: " + lastPublishFPS + ",lastPublishBitrate: " + lastPublishBitrate);

                    // The leave stats are built from the last cached publish bitrate, FPS and
                    // quality, with every other field -1.
                    eventCallBack.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats((int) totalDuration, -1, -1,
                            (int) lastPublishBitrate, -1, -1, -1, -1,
                            -1, -1, -1, -1, -1.0, -1.0, (int) lastPublishFPS, lastPublishQuality));
                } else {
                    // A stop code with no mapping is reported as -208; for example, errCode 7
                    // becomes 112 while errCode 42 becomes -208.
                    if (newCode == errCode) {
                        newCode = -208;
                    }
                    eventCallBack.onConnectionLost(newCode);
                }
            }
        }

        @Override
        public void onPublishQualityUpdate(String streamID, final ZegoPublishStreamQuality quality) {
            if (quality != null) {
                // These cached values feed the heartbeat stat, periodic feedback and the stop
                // report in onPublishStop.
                lastPublishQuality = quality.quality;
                lastPublishFPS = quality.vnetFps;
                lastPublishBitrate = quality.vkbps;
                lastPublishAudioBitrate = quality.akbps;
            }

            // Seconds since publish success; the long difference is cast to int before the
            // division.
            int totalDuration = (int) (System.currentTimeMillis() - startPublishTime) / 1000;

            // Scales the SDK loss value from 0..255 to a percentage; for example, 51 gives 20.
            int packetLostRate = (int) (quality.pktLostRate / 255.0f * 100.0f);

            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onPublishQulityUpdate," +
                        "streamID:" + streamID + ",quality:" + lastPublishQuality + ",vcapFps:" + quality.vcapFps + ",vencFps:" + quality.vencFps + ",vnetFps: " +
                        quality.vnetFps + ",vkbps: " + quality.vkbps + ",acapFps: " + quality.acapFps + ",anetFps: " + quality.anetFps +
                        ",akbps: " + quality.akbps + ",rtt: " + quality.rtt + ",pktLostRate: " + packetLostRate + ",isHardwareVenc:" +
                        quality.isHardwareVenc + ",width: " + quality.width + ",height: " + quality.height + ",totalBytes: " + quality.totalBytes + ",audioBytes: " +
                        quality.audioBytes + ",videoBytes: " + quality.videoBytes + ",cpuAppUsage: " + quality.cpuAppUsage + ",cpuTotalUsage: " +
                        quality.cpuTotalUsage + ",memoryAppUsage: " + quality.memoryAppUsage + ",memoryTotalUsage: " + quality.memoryTotalUsage + ",memoryAppUsed: " + quality.memoryAppUsed);
            }

            if (eventCallBack != null) {
                // Only bitrate, packet loss, FPS and quality are filled; the other RtcStats fields
                // are -1.
                eventCallBack.onRtcStats(new QHLiveCloudEngineEventHandler.RtcStats(totalDuration, -1, -1, (int) lastPublishBitrate, -1,
                        -1, -1, -1, -1, packetLostRate, -1, -1, -1.0, -1.0, (int) lastPublishFPS, lastPublishQuality));

                int qualty = 0;
                // Same mapping of 0..3 to 1, 2, 4, 5 as for play quality, this time reported as
                // the sending side with 0 for receiving.
                switch (lastPublishQuality) {
                    case 0:
                        qualty = 1;
                        break;
                    case 1:
                        qualty = 2;
                        break;
                    case 2:
                        qualty = 4;
                        break;
                    case 3:
                        qualty = 5;
                        break;
                }

                HostinLogger.i(TAG, "LiveCloudHostIn onNetworkQuality:, uid: " + userID + ", txQuality:" + qualty + ", rxQuality: 0. ");
                eventCallBack.onNetworkQuality(userID, qualty, 0);
            }

            // Sends heartbeat stat 303 at most once per 60 s while quality updates keep arriving.
            long timeDuration = System.currentTimeMillis() - mLastHeartBeatTime;
            if (timeDuration > 60 * 1000) {
                mLastHeartBeatTime = System.currentTimeMillis();

                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("channel", mChannelName);
                map1.put("totalDuration", totalDuration);
                map1.put("txBytes", -1);
                map1.put("rxBytes", -1);
                map1.put("txKBitRate", -1);
                map1.put("rxKBitRate", -1);
                map1.put("txAudioKBitRate", -1);
                map1.put("rxAudioKBitRate", -1);
                map1.put("txVideoKBitRate", -1);
                map1.put("rxVideoKBitRate", -1);
                map1.put("cpuTotalUsage", -1);
                map1.put("cpuAppUsage", -1);
                map1.put("sentBitrate", lastPublishBitrate);
                map1.put("sentFrameRate", lastPublishFPS);
                map1.put("txQuality", lastPublishQuality);
                map1.put("rxQuality", -1);
                map1.put("streamId", streamID);
                notifyHostinStat.notifyStat(303, 0, map1);

            }

            // Periodic feedback runs every mFeedBackStatusInterval seconds, 10 s by default.
            // lastFeedBackTime is reset even after feedback is over, so the timing stays regular.
            long timeDuration2 = System.currentTimeMillis() - lastFeedBackTime;
            if (timeDuration2 > mFeedBackStatusInterval * 1000) {
                if (mFeedBack != null && !mFeedBackOver.get()) {
                    mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
                }

                lastFeedBackTime = System.currentTimeMillis();

                // feed back
                HashMap<String, Object> feedBackMap = new HashMap<>();
                // rtc_ctx holds the main address plus mode 3 with the mix address and canvas size
                // when a mix address is configured, and mode 1 otherwise.
                JSONObject rtcContext = new JSONObject();
                try {
                    rtcContext.put("dst", QHLiveCloudConfig.getInstance().getMainAddr());
                    String mixUrl = null;
                    int canvasHeight = 0, canvasWidth = 0;
                    if (mMixStreamConfig != null) {
                        mixUrl = mMixStreamConfig.getMixStreamAddr();
                        canvasWidth = mMixStreamConfig.getCanvasWidth();
                        canvasHeight = mMixStreamConfig.getCanvasHeight();
                    }

                    if (!TextUtils.isEmpty(mixUrl)) {
                        rtcContext.put("mode", 3);
                        rtcContext.put("mix_dst", mixUrl);
                        rtcContext.put("out_width", canvasWidth);
                        rtcContext.put("out_height", canvasHeight);
                    } else {
                        rtcContext.put("mode", 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                feedBackMap.put("sendQuality", lastPublishQuality);
                feedBackMap.put("sendBitrate", lastPublishBitrate);
                feedBackMap.put("sendFps", lastPublishFPS);
                feedBackMap.put("sendAudioBitRate", lastPublishAudioBitrate);
                feedBackMap.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
                feedBackMap.put("timeDuration", timeDuration2);
                feedBackMap.put("rtc_ctx", rtcContext.toString());
                if (mFeedBack != null && !mFeedBackOver.get()) {
                    mFeedBack.notifyFeedback(feedBackMap, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0, "-1");
                }
            }
        }

        @Override
        public void onVideoSizeChanged(String streamID, int width, int height) {
            // Stat 311 and onFirstRemoteVideoFrame are both sent on every size change event for
            // the stream.
            String uid = userStreamIdMap.get(streamID);
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn:onVideoSizeChanged, steamID" + streamID + "uid: " + uid + ",w:" + width + ",h:" + height);
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            map.put("uid", uid);
            map.put("width", width);
            map.put("height", height);
            map.put("elapsed", -1);
            map.put("streamId", streamID);
            notifyHostinStat.notifyStat(311, 0, map);

            if (eventCallBack != null) {
                eventCallBack.onFirstRemoteVideoFrame(uid, width, height, 0);
            }
        }

        @Override
        public void onCaptureVideoSize(int width, int height) {
        }


        @Override
        public void onCaptureVideoFirstFrame() {
            HostinLogger.i(TAG, "LiveCloudHostIn:onCaptureVideoFirstFrame().");
        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRenderRemoteVideoFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onRemoteCameraStatusUpdate(String streamID, final int stateCode, int reason) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRemoteCameraStatusUpdate(). streamId: " + streamID + ", status:" + stateCode + ",reason: " + reason);
        }

        @Override
        public void onRemoteMicStatusUpdate(String streamID, final int stateCode, int reason) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRemoteMicStatusUpdate(). streamId: " + streamID + ", status:" + stateCode + ",reason: " + reason);
        }


        @Override
        public void onRecvRemoteVideoFirstFrame(final String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRecvRemoteVideoFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onRecvRemoteAudioFirstFrame(final String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRecvRemoteAudioFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo) {
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bitmap) {

        }


        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bitmap, int remoteView) {

        }
    };

    /**
     * Reports the result of each mix request, including the empty request from stopZegoMixStream,
     * as stat 314 carrying Zego's error code.
     */
    private IZegoMixStreamExCallback mixStreamExCallback = new IZegoMixStreamExCallback() {
        @Override
        public void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx mixResult) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onMixStreamExConfigUpdate, stateCode : " + errorCode + ", mixStreamID:" + mixStreamID + ",streamInfo:" + mixResult.toString());

            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            map.put("uid", userID);
            map.put("mixstreamId", mixStreamID);
            notifyHostinStat.notifyStat(314, errorCode, map);
        }
    };

    /**
     * Forwards the recorded audio enabled by setAudioFrameCallback; frames are dropped while no
     * callback is set.
     */
    private ZegoAudioRecordCallback zegoAudioRecordCallback = new ZegoAudioRecordCallback() {
        @Override
        public void onAudioRecordCallback(byte[] data, int datalen, int sampleRate, int channelNum) {
            if (mAudioFrameCallback != null) {
                mAudioFrameCallback.onAudioFrame(data, datalen, sampleRate, channelNum);
            }

        }
    };

    private IZegoAudioPrepCallback2 zegoAudioPrepCallback2 = new IZegoAudioPrepCallback2() {
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame audioFrame) {
            // lets the local audio callback replace the captured audio before it is sent
            if (mLocalAudioCallback != null) {

                // Copies the frame's bytes up to its limit; the relative get moves the original
                // buffer's position to the limit.
                byte[] data = new byte[audioFrame.buffer.limit()];
                audioFrame.buffer.get(data);
                // Bits per sample is bytesPerSample * 8; for example, 2 bytes gives 16.
                byte[] resultData = mLocalAudioCallback.onLocalAudioFrame(data, audioFrame.sampleRate, audioFrame.channels, audioFrame.bytesPerSample * 8);

                // The new frame copies every format field, and its buffer is a duplicate, so it
                // shares the original frame's bytes.
                ZegoAudioFrame replaceAudioFrame = new ZegoAudioFrame();
                replaceAudioFrame.frameType = audioFrame.frameType;
                replaceAudioFrame.samples = audioFrame.samples;
                replaceAudioFrame.bytesPerSample = audioFrame.bytesPerSample;
                replaceAudioFrame.channels = audioFrame.channels;
                replaceAudioFrame.sampleRate = audioFrame.sampleRate;
                replaceAudioFrame.timeStamp = audioFrame.timeStamp;
                replaceAudioFrame.configLen = audioFrame.configLen;
                replaceAudioFrame.bufLen = audioFrame.bufLen;
                replaceAudioFrame.buffer = audioFrame.buffer.duplicate();

                // A non-empty result overwrites the shared bytes from the start and must fit the
                // buffer's capacity; a null or empty result keeps the captured audio.
                if (resultData != null && resultData.length > 0) {
                    replaceAudioFrame.buffer.clear();
                    replaceAudioFrame.buffer.put(resultData);
                }

                // flip sets position 0 and the limit to the written end: resultData.length after a
                // replacement, or the original limit when nothing was written.
                replaceAudioFrame.buffer.flip();
                return replaceAudioFrame;

            }
            return audioFrame;
        }
    };

    /**
     * Reads bytes 4 to dataLen-1 by absolute index, skipping a 4-byte prefix, and decodes them
     * with the platform charset. It returns an empty string for dataLen 0 or under 4, a null
     * buffer, or dataLen beyond the limit. For example, dataLen 10 yields a 6-byte string.
     */
    public String getStringFrom(ByteBuffer buffer, int dataLen) {
        String info = "";

        if (dataLen == 0) return info;
        if (buffer == null || dataLen < 4 || dataLen > buffer.limit()) return info;
        byte[] value = new byte[dataLen - 4];
        int valuePos = 0;
        for (int i = 4; i < dataLen; i++) {
            value[valuePos] = buffer.get(i);
            valuePos++;
        }

        info = new String(value);
        return info;
    }

    /**
     * Reads the first 4 bytes by absolute index as a big-endian int, leaving the position
     * unchanged; for example, bytes 00 00 03 EC give 1004. It returns -1 for dataLen 0 or under 4,
     * a null buffer, or a limit under 4.
     */
    private int getIntFrom(ByteBuffer buffer, int dataLen) {
        int info = 0;
        if (dataLen == 0) return -1;
        if (buffer == null || dataLen < 4 || buffer.limit() < 4) return -1;

        int b1 = (buffer.get(0) & 0xFF) << 24;
        int b2 = (buffer.get(1) & 0xFF) << 16;
        int b3 = (buffer.get(2) & 0xFF) << 8;
        int b4 = (buffer.get(3) & 0xFF);
        info = b1 | b2 | b3 | b4;
        return info;
    }

    /**
     * Reads dataLen bytes from the current position, advancing it, and skips a header of
     * UUID.length + 4 + 1 bytes. It then skips a length prefix made of 0xFF bytes plus the first
     * other byte and returns the rest. With the 16-byte UUID the header is 21 bytes, so dataLen 40
     * with a one-byte prefix returns 18 bytes. Short, absent or content-free input gives an empty
     * array.
     */
    private byte[] getContentFrom(ByteBuffer buffer, int dataLen) {
        byte[] info;
        if (dataLen <= 0 || buffer == null || dataLen > buffer.remaining()) {
            info = new byte[0];
            return info;
        }


        byte[] value = new byte[dataLen];
        buffer.get(value);
        int UUIDStartPos = UUID.length + 4 + 1;
        int padLen = 0;
        // padLen counts each 0xFF byte and stops after counting the first byte that is not 0xFF;
        // for example, FF 2D gives 2.
        for (int i = UUIDStartPos; i < value.length; i++) {
            if (value[i] != -1) {
                padLen++;
                break;
            }
            padLen++;
        }

        int contentLen = dataLen - UUID.length - 4 - 1 - padLen;
        if (contentLen <= 0) {
            info = new byte[0];
            return info;
        }
        info = new byte[contentLen];
        System.arraycopy(value, UUIDStartPos + padLen, info, 0, info.length);
        return info;
    }

    private ZegoLiveEventCallback zegoLiveEventCallback = new ZegoLiveEventCallback() {
        @Override
        public void onLiveEvent(int event, HashMap<String, String> map) {
            HostinLogger.i(TAG, "LiveCloudHostIn, onLiveEvent: event: " + event + ", " + map.toString());

            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("channel", mChannelName);
            map1.put("uid", userID);
            map1.put("elapsed", -1);
            map1.put("rejoin", true);
            map1.put("event", event);
            notifyHostinStat.notifyStat(302, 0, map1);

            if (event == 6) {
                // start the timer that reports the connection as lost
                setAutoConnectionLost();
            } else if (event == 4) {
                // stop reporting the connection as lost
                cancelAutoConnectionLost();
            }
        }
    };


    /**
     * Turns media-side info off and detaches the receiver; because the field is then null, a
     * second call does nothing.
     */
    private void closeMediaSideInfo() {
        if (mediaSideInfo != null) {
            mediaSideInfo.setMediaSideFlags(false, true, 0);
            mediaSideInfo.setZegoMediaSideCallback(null);
            mediaSideInfo = null;
        }
    }

    /**
     * Creates the media-side object if needed, enables it, and installs a receiver that passes
     * payloads with the 1004 prefix on to mediaSideCallback.
     */
    private void openMediaSideInfo() {
        if (mediaSideInfo == null) {
            mediaSideInfo = new ZegoMediaSideInfo();
        }
        mediaSideInfo.setMediaSideFlags(true, false, 2, 1, 0);
        mediaSideInfo.setZegoMediaSideCallback(new IZegoMediaSideCallback() {
            @Override
            public void onRecvMediaSideInfo(String streamID, ByteBuffer ptrSEI, int dataLen) {
                Logger.i("dev", "dev, onRecvMediaSideInfo, streamId: " + streamID + ", dataLen: " + dataLen);
                // Payloads from streams with no mapped uid are dropped below, since the uid check
                // fails on the empty string.
                String uid = "";
                if (userStreamIdMap.containsKey(streamID)) {
                    uid = userStreamIdMap.get(streamID);
                }

                // 目前只区分 版本号
                if (1004 == getIntFrom(ptrSEI, dataLen)) {

                    if (mediaSideCallback != null) {
                        // Content is passed on only when it is non-empty, a callback is set and
                        // the sender's uid is known; the last argument is always 0.
                        byte[] resultData = getContentFrom(ptrSEI, dataLen);
                        if (resultData != null && resultData.length > 0) {
                            if (!TextUtils.isEmpty(uid)) {
                                mediaSideCallback.onRecvMediaSideInfo(uid, resultData, 0);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * View indexes run from 1 to 10 and wrap back to 1. With mCurrMaxIndex at 10 the next new uid
     * gets 1, or the next index no other uid holds. A uid already in viewIndexMap keeps its index. This method does not record the new
     * index itself; callers put it into viewIndexMap.
     */
    private int caluViewIndex(String uid) {
        int tempIndex = 1;
        // With no uids recorded, the next index is taken without any clash check; for example,
        // mCurrMaxIndex 10 gives 1.
        if (viewIndexMap.size() > 0) {
            if (viewIndexMap.containsKey(uid)) {
                tempIndex = viewIndexMap.get(uid);
                return tempIndex;
            } else {
                // Tries at most 10 candidates. For example, mCurrMaxIndex 3 with indexes 4 and 5
                // taken returns 6. If all ten are taken, the last candidate tried is returned.
                for (int i = 0; i < 10; i++) {
                    tempIndex = mCurrMaxIndex + 1;
                    mCurrMaxIndex = tempIndex > 10 ? 1 : tempIndex;
                    if (!viewIndexMap.containsValue(mCurrMaxIndex)) {
                        break;
                    }
                }
                return mCurrMaxIndex;
            }

        } else {
            tempIndex = mCurrMaxIndex + 1;
            mCurrMaxIndex = tempIndex > 10 ? 1 : tempIndex;
            return mCurrMaxIndex;
        }
    }

    /**
     * Maps the render mode: 1 and any unknown value give ScaleAspectFill, 2 gives ScaleAspectFit,
     * and 3 gives ScaleToFill.
     */
    private ZegoAVKitCommon.ZegoVideoViewMode getRenderMode(int renderMode) {
        ZegoAVKitCommon.ZegoVideoViewMode mode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
        switch (renderMode) {
            case 1:
                mode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;//CLIP
                break;
            case 2:
                mode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;//FIT
                break;
            case 3:
                mode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleToFill;//FILL
                break;

            default:
                Logger.w(TAG, "LiveCloudHostIninput renderMode error! use default!");
        }

        return mode;
    }

    /**
     * Maps Zego stop codes to engine codes: 2..6 to -200..-204, 7 to 112, 8 to -206, 9 to -207, 10
     * to -205, 105 to -209 and 106 to -210. Any other code is returned unchanged.
     */
    private int getErrorCode(int errCode) {
        int newCode = errCode;
        switch (errCode) {
            case 2:
                newCode = -200;
                break;
            case 3:
                newCode = -201;
                break;
            case 4:
                newCode = -202;
                break;
            case 5:
                newCode = -203;
                break;
            case 6:
                newCode = -204;
                break;
            case 7:
                newCode = 112;
                break;
            case 8:
                newCode = -206;
                break;
            case 9:
                newCode = -207;
                break;
            case 10:
                newCode = -205;
                break;
            case 105:
                newCode = -209;
                break;
            case 106:
                newCode = -210;
                break;
        }
        return newCode;
    }


    @Override
    public int joinChannel(String channelName, String token, String userID, int uid) {
        mChannelName = channelName;
        this.userID = userID;
        String userName = createUserName(this.userID);
        if (zegoUser == null) {
            this.zegoUser = new ZegoUser(this.userID, userName);
        } else {
            zegoUser.setUserId(this.userID);
            zegoUser.setUserName(createUserName(this.userID));
        }
        // Restarted for each attempt so that onPublishSucc measures this join.
        startLoginTime = System.currentTimeMillis();
        mZegoAVKit.setZegoLiveCallback(mZegoLiveCallback);
        mZegoAVKit.setZegoAudioRecordCallback(zegoAudioRecordCallback);
        mZegoAVKit.setZegoLiveEventCallback(zegoLiveEventCallback);
        boolean result = this.mZegoAVKit.loginChannel(this.zegoUser, channelName);

        // An empty channel name keeps the previous role.
        if (!TextUtils.isEmpty(channelName)) {
            if (channelName.equals(QHLiveCloudConfig.getInstance().getSN())) {
                mActualRoleMode = "anchor";
            } else {
                mActualRoleMode = "guest";
            }
        }
        String url = QHLiveCloudConfig.getInstance().getMainAddr();
        String sn = QHLiveCloudConfig.getInstance().getSN();
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        int failed = -1;

        // Stat 301 records the attempt with result 0 or -1, the main address, SN, ISP, app ID and
        // Zego version.
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", channelName);
        map.put("optionalInfo", "null");
        map.put("uid", userID);
        map.put("result", result ? 0 : failed);
        map.put("rtmpAddress", url);
        map.put("sn", sn);
        map.put("rtcIsp", isp);
        map.put("appId", appId);
        map.put("hostinSdkVersion", mZegoAVKit.version());
        notifyHostinStat.notifyStat(301, 0, map);

        if (Logger.LOG_ENABLE) {
            HostinLogger.i(TAG, "LiveCloudHostIn, do joinChannel(), uid: " + this.userID + ", channelName: " + channelName + "， loginResult: " + result);
        }
        return result ? 0 : failed;
    }

    @Override
    public int leaveChannel() {
        mJoinChannelSuc.set(false);
        int ret = 0;
        if (mZegoAVKit == null) {
            return -601;
        }
        stopZegoMixStream();
        boolean success = mZegoAVKit.stopPublish();
        boolean state = mZegoAVKit.logoutChannel();

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        // Stat 304 carries only the logout result.
        notifyHostinStat.notifyStat(304, state ? 0 : -1, map);

        success &= state;
        ret = success ? 0 : -1;
        if (Logger.LOG_ENABLE) {
            HostinLogger.i(TAG, "LiveCloudHostIn, do leaveChannel()...");
        }
        return ret;
    }

    @Override
    public int renewChannelKey(String s) {
        return 0;
    }

    @Override
    public void releaseEngine() {
        cancelAudioVolumeIndication();
        cancelAutoConnectionLost();
        closeMediaSideInfo();
        QHLiveCloudZegoMananger.getInstance().uninit();
        if (mZegoAVKit != null) {
            mZegoAVKit.setZegoLiveCallback((ZegoLiveCallback) null);
            mZegoAVKit = null;
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, do QHLiveCloudUseZego.releaseEngine()..");
    }


    @Override
    public void destroy() {
        if (liveCloudConfig != null) {
            HostinLogger.i(TAG, "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, do QHLiveCloudUseZego.destroy()..");
        mZegoAvConfig = null;
        mVideoSource = null;

        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.destroy();
            mSDKVideoRecorder = null;
        }

        if (userStreamIdMap != null) {
            userStreamIdMap.clear();
        }
        mMixStreamConfig = null;
        mMixStreamRegions = null;

        mFeedBack = null;
    }

    @Override
    public void monitorConnectionEvent(boolean b) {

    }

    @Override
    public void monitorHeadsetEvent(boolean b) {

    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean b) {

    }

    @Override
    public int setChannelProfile(int i) {
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        mCurrRoleMode = role;
        return 0;
    }

    @Override
    public int setEncryptionMode(String s) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String s) {
        return 0;
    }

    @Override
    public int setAudioProfile(int scenario, int profile) {
        return 0;
    }

    @Override
    public int setVideoProfile(int videoProfile, boolean b) {
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        switch (videoProfile) {
            case 22:
                mZegoAvConfig.setVideoEncodeResolution(240, 240);
                mZegoAvConfig.setVideoCaptureResolution(240, 240);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(140 * 1000);
                break;
            case 23:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(240, 424);
                    mZegoAvConfig.setVideoCaptureResolution(240, 424);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(424, 240);
                    mZegoAvConfig.setVideoCaptureResolution(424, 240);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(220 * 1000);
                break;
            case 30:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case 32:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(260 * 1000);
                break;
            case 33:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(600 * 1000);
                break;
            case 35:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case 38:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(800 * 1000);

                break;
            case 42:
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case 45:
                // 480P
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(600 * 1000);

                break;
            case 47:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(610 * 1000);

                break;
            case 48:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }

                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(930 * 1000);
                break;
            case 50:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(1130 * 1000);

                break;
            case 52:
                // 720p
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }

                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(1710 * 1000);

                break;
            default:
                if (b) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
        }

        // The config is built before this check, so it stays in mZegoAvConfig even when -601 is
        // returned.
        if (mZegoAVKit == null) {
            return -601;
        }

        if (b) {
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        boolean extFlag = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return extFlag ? 0 : -1;
    }


    @Override
    public int setVideoProfileEx(int width, int height, int fps, int bitrate) {
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAvConfig.setVideoEncodeResolution(width, height);
        mZegoAvConfig.setVideoCaptureResolution(width, height);
        mZegoAvConfig.setVideoFPS(fps);
        mZegoAvConfig.setVideoBitrate(bitrate * 1024);

        if (mZegoAVKit == null) {
            return -601;
        }

        if (width < height) {
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        boolean extFlag = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return extFlag ? 0 : -1;
    }

    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
        // The frame rate is clamped into 1..30, so 60 gives 30 and 0 gives 1; the size, bitrate
        // and orientation rules follow setVideoProfileEx.
        int fps = frameRate.getValue();
        if (fps > 30) {
            fps = 30;
        }
        if (fps < 1) {
            fps = 1;
        }
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAvConfig.setVideoEncodeResolution(width, height);
        mZegoAvConfig.setVideoCaptureResolution(width, height);
        mZegoAvConfig.setVideoFPS(fps);
        mZegoAvConfig.setVideoBitrate(bitrate * 1024);

        if (mZegoAVKit == null) {
            return -601;
        }

        if (width < height) {
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        boolean extFlag = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return extFlag ? 0 : -1;
    }

    @Override
    public int useHardwareEncoder(boolean b) {
        boolean extFlag = true;
        if (mZegoAVKit != null) {
            boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
            HostinLogger.i(TAG, "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + b + ", supportHwEncode: " + supportHwEncode);

            if (!supportHwEncode) {
                b = false;
            }
            extFlag = ZegoAVKit.requireHardwareEncoder(b);
        }
        return extFlag ? 0 : -1;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int fps, int bitrate) {
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean b) {
        return 0;
    }

    @Override
    public int updateMixStreamConfig(QHMixStreamRegion[] regions) {
        this.mMixStreamRegions = regions;
        if (mFeedBack != null) {
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, regions, false, false, 0);
        }
        if (!mJoinChannelSuc.get()) return -1;

        if (regions != null && !mUseLiveCloudCombineStream) {
            updateZegoMixStream();
        }
        return 0;
    }

    /**
     * Uses the same mix ID as updateZegoMixStream, SN plus "_1", so the request targets that mix
     * task; the result arrives at mixStreamExCallback.
     */
    private void stopZegoMixStream() {
        if (mStreamMixer == null) {
            mStreamMixer = new ZegoStreamMixer();
        }
        String sn = QHLiveCloudConfig.getInstance().getSN();

        String mixRtmpUrl = null;
        int canvasWidth = 0, canvasHeight = 0;
        if (mMixStreamConfig != null) {
            mixRtmpUrl = mMixStreamConfig.getMixStreamAddr();
            canvasWidth = mMixStreamConfig.getCanvasWidth();
            canvasHeight = mMixStreamConfig.getCanvasHeight();
        }

        mStreamMixer.setMixStreamExCallback(mixStreamExCallback);
        ZegoMixStreamConfig config = new ZegoMixStreamConfig();
        config.outputWidth = canvasWidth; //canvas
        config.outputHeight = canvasHeight; //canvas

        ZegoMixStreamOutput output = new ZegoMixStreamOutput();
        output.isUrl = true;
        output.target = mixRtmpUrl;

        // an empty output list stops the mix
        config.outputList = new ZegoMixStreamOutput[]{};
        mStreamMixer.mixStreamEx(config, sn + "_1");
    }

    /**
     * Does nothing without a mix address. Otherwise it sends canvas size, audio channels, FPS and
     * bitrate (the configured value times 1024) together with one input per region, and outputs to
     * the mix address.
     */
    private void updateZegoMixStream() {
        String sn = QHLiveCloudConfig.getInstance().getSN();

        String mixRtmpUrl = null;
        int canvasWidth = 0, canvasHeight = 0;
        if (mMixStreamConfig != null) {
            mixRtmpUrl = mMixStreamConfig.getMixStreamAddr();
            canvasWidth = mMixStreamConfig.getCanvasWidth();
            canvasHeight = mMixStreamConfig.getCanvasHeight();
        }

        if (!TextUtils.isEmpty(mixRtmpUrl)) {
            if (mStreamMixer == null) {
                mStreamMixer = new ZegoStreamMixer();
            }
            mStreamMixer.setMixStreamExCallback(mixStreamExCallback);
            ZegoMixStreamConfig config = new ZegoMixStreamConfig();
            config.outputWidth = canvasWidth; //canvas
            config.outputHeight = canvasHeight; //canvas


            if (mMixStreamConfig != null) {
                config.channels = mMixStreamConfig.getAudioNumsChannel();
                config.outputFps = mMixStreamConfig.getVideoFps();
                config.outputBitrate = mMixStreamConfig.getVideoBitrate() * 1024;
            }

            ZegoMixStreamInfo[] streamInfos = null;

            if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
                streamInfos = new ZegoMixStreamInfo[mMixStreamRegions.length];
                // Each region becomes a rectangle; for example, x 0, y 0, width 360, height 640
                // gives left 0, top 0, right 360, bottom 640. Null regions leave null slots in the
                // list.
                for (int i = 0; i < mMixStreamRegions.length; i++) {
                    if (mMixStreamRegions[i] != null) {
                        ZegoMixStreamInfo info = new ZegoMixStreamInfo();
                        info.streamID = mMixStreamRegions[i].streamID;
                        info.left = mMixStreamRegions[i].x;
                        info.top = mMixStreamRegions[i].y;
                        info.right = mMixStreamRegions[i].x + mMixStreamRegions[i].width;
                        info.bottom = mMixStreamRegions[i].y + mMixStreamRegions[i].height;
                        streamInfos[i] = info;
                    }
                }
            }
            config.inputStreamList = streamInfos;

            ZegoMixStreamOutput output = new ZegoMixStreamOutput();
            output.isUrl = true;
            output.target = mixRtmpUrl;
            config.outputList = new ZegoMixStreamOutput[]{output};
            mStreamMixer.mixStreamEx(config, sn + "_1");
        }
    }

    /**
     * Called after a successful login. It re-fetches the kit from the manager if it was dropped
     * and installs the audio pre-processing callback before publishing. It points publishing at
     * the main address when one is set and publishes with the channel name and the SN as stream
     * ID.
     */
    private void startPublish() {
        if (mZegoAVKit == null) {
            mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
            if (Logger.LOG_ENABLE) {
                HostinLogger.e(TAG, "LiveCloudHostIn, startPublish warning!! mZegoAVKit renew! mZegoAVKit: " + mZegoAVKit);
            }
        }

        HostinLogger.i(TAG, "LiveCloudHostIn, do startPublish(), ZegoAVKit: " + mZegoAVKit);

        doAudioPreCallback();

        if (mZegoAVKit != null) {
            mZegoAVKit.enableRateControl(true);
            String sn = QHLiveCloudConfig.getInstance().getSN();
            String mixRtmpUrl = null;
            int canvasWidth = 0, canvasHeight = 0;
            if (mMixStreamConfig != null) {
                mixRtmpUrl = mMixStreamConfig.getMixStreamAddr();
                canvasWidth = mMixStreamConfig.getCanvasWidth();
                canvasHeight = mMixStreamConfig.getCanvasHeight();
            }

            String url = QHLiveCloudConfig.getInstance().getMainAddr();
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> config = new HashMap<>();
                config.put("publish_custom_target", url);
                mZegoAVKit.setPublishConfig(config);
            }

            // Both branches publish the same way; only with LiveCloud combining off and a mix
            // address set does the Zego mixer start here.
            if (mUseLiveCloudCombineStream) {
                mZegoAVKit.startPublish(mChannelName, sn);
            } else {
                mZegoAVKit.startPublish(mChannelName, sn);
                if (!TextUtils.isEmpty(mixRtmpUrl)) {
                    updateZegoMixStream();
                }
            }

            // Reapplies torch off, mic on, the stored camera side and hardware decoding after
            // every publish start.
            mZegoAVKit.enableTorch(false);
            mZegoAVKit.enableMic(true);
            mZegoAVKit.setFrontCam(this.frontCamera);
            ZegoAVKit.requireHardwareDecoder(true);
        } else {
            HostinLogger.e(TAG, "LiveCloudHostIn, startPublish failed!, ZegoAVKit is null!");
        }
    }

    private void doAudioPreCallback() {
        // Registers zegoAudioPrepCallback2 with the ZegoExtPrepSet fields set as shown, so local
        // audio passes through it before sending.
        if (mZegoAVKit != null) {
            ZegoExtPrepSet set = new ZegoExtPrepSet();
            set.channel = 0;
            set.encode = false;
            set.sampleRate = 0;
            set.samples = 0;
            mZegoAVKit.setAudioPrepCallback(zegoAudioPrepCallback2, set);
        }
    }


    /**
     * background timer that reports the connection as lost
     */
    private void setAutoConnectionLost() {
        // Only one timer runs at a time: a repeated start while one exists keeps the current
        // countdown. The first callback comes after 300 s and then every 300 s until it is
        // cancelled, each one posted to the UI thread.
        if (mConnectionLostExecutorService == null) {
            mConnectionLostExecutorService = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZego");
            mConnectionLostExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HostinLogger.i(TAG, "LiveCloudHostIn: auto callback onConnectionLost()... channel: " + mChannelName);
                            if (eventCallBack != null) {
                                eventCallBack.onConnectionLost(112);
                            }
                        }
                    });
                }
            }, CONNECTION_LOST_TIMEOUT, CONNECTION_LOST_TIMEOUT, TimeUnit.SECONDS);
        }
    }

    private void cancelAutoConnectionLost() {
        // Shuts the executor down and blocks until it terminates, then clears the field so that a
        // later event 6 creates a fresh timer.
        if (mConnectionLostExecutorService != null) {
            mConnectionLostExecutorService.shutdown();
            try {
                mConnectionLostExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mConnectionLostExecutorService = null;
            HostinLogger.i(TAG, "LiveCloudHostIn, cancel ConnectionLostExecutorService success!! ");
        }
    }

    private void doOnAudioVolumeIndication() {
        // Runs on the timer thread. It reports the local capture level under userID first, then
        // one entry per uid in viewIndexMap, each read through its view index. Levels are scaled
        // by 2.55, so 40 becomes 102; the callback's second argument is always -1.
        if (eventCallBack != null && mZegoAVKit != null) {
            QHLiveCloudEngineEventHandler.AudioVolumeInfo[] reports;
            ArrayList<QHLiveCloudEngineEventHandler.AudioVolumeInfo> reportsList = new ArrayList<>();

            float soundLevel = mZegoAVKit.getCaptureSoundLevel();
            QHLiveCloudEngineEventHandler.AudioVolumeInfo userReportInfo = new QHLiveCloudEngineEventHandler.AudioVolumeInfo(userID, (int) (soundLevel * 2.55));
            reportsList.add(userReportInfo);


            synchronized (viewIndexMapLock) {
                for (String uid : viewIndexMap.keySet()) {
                    int viewIndex = viewIndexMap.get(uid);
                    soundLevel = mZegoAVKit.getRemoteSoundLevel(viewIndex);
                    QHLiveCloudEngineEventHandler.AudioVolumeInfo reportInfo = new QHLiveCloudEngineEventHandler.AudioVolumeInfo(uid, (int) (soundLevel * 2.55));
                    reportsList.add(reportInfo);
                }
            }

            reports = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[reportsList.size()];
            reports = reportsList.toArray(reports);
            eventCallBack.onAudioVolumeIndication(reports, -1);
        }
    }

    private void startCallbackAudioVolumeIndication(int interval) {
        // interval is in milliseconds: 0 or less cancels, and values under 10 become 10, so 5
        // gives 10.
        if (interval <= 0) {
            cancelAudioVolumeIndication();
            return;
        }

        if (interval < 10) {
            interval = 10;
        }
        // The first run comes after 100 ms. If a timer already runs, the new interval is ignored
        // until that timer is cancelled.
        if (mExecutorService == null) {
            mExecutorService = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZego");
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    doOnAudioVolumeIndication();
                }
            }, 100, interval, TimeUnit.MILLISECONDS);
        }
    }

    private void cancelAudioVolumeIndication() {
        // Shuts the volume timer down and waits for it to terminate, so no tick is left running
        // against the kit once the field is cleared.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
            HostinLogger.i(TAG, "LiveCloudHostIn, cancelAudioVolumeIndication success!! ");
        }
    }


    //////////////////////////////////////////////    SDK API    //////////////////////////////////////////////


    /*********** Basic Setting *************/

    /***
     *  join channel
     * @param channelInfo channel name
     * @param userID  user ID
     * @param info extra information
     * @return 0: success; < 0: failure
     */
    @Override
    public int joinChannel(String channelInfo, String userID, int info) {
        // Delegates with a null token.
        return joinChannel(channelInfo, null, userID, info);
    }


    /***
     * generate username (a local function)
     */
    private String createUserName(String userID) {
        // Prefixes the user ID; for example, "42" gives "zego42".
        return "zego" + userID;
    }


    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }


    @Override
    public int adjustAudioMixingPlayoutVolume(int i) {
        return 0;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int i) {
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
    public int enableAudioVolumeIndication(int interval, int smooth) {
        startCallbackAudioVolumeIndication(interval);
        return 0;
    }

    @Override
    public int enableBeautyCapture(boolean b) {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean b) {
        return 0;
    }


    @Override
    public int enableSoundPositionIndication(boolean b) {
        return 0;
    }

    @Override
    public int enableVideo() {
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
    public String getParameter(String key, String parameters) {
        return null;
    }


    @Override
    public boolean isSpeakerphoneEnabled() {
        return enableSpeakerphone;
    }


    @Override
    public int muteAllRemoteAudioStreams(boolean bMute) {
        /**
         * Zego enables instead of mutes, so the flag is inverted
         */
        if (mZegoAVKit == null) {
            return -601;
        }
        int ret = mZegoAVKit.enableSpeaker(!bMute) ? 0 : -1;
        if (Logger.LOG_ENABLE) {
            Logger.i(TAG, "LiveCloudHostIn, muteAllRemoteAudioStreams: " + bMute + ", result : " + ret);
        }

        // Stat 309 is sent whatever the result, with uid "all" and type audio.
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", "all");
        map.put("muted", bMute);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, ret, map);
        return ret;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean bMute) {
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean bMuted) {
        if (mZegoAVKit == null) {
            return -601;
        }
        // The mic is enabled when not muted, so the flag is inverted.
        int ret = mZegoAVKit.enableMic(!bMuted) ? 0 : -1;
        if (Logger.LOG_ENABLE) {
            Logger.i(TAG, "LiveCloudHostIn, muteLocalAudioStream: " + bMuted + ", result : " + ret);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", userID);
        map.put("muted", bMuted);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, ret, map);
        return ret;
    }

    @Override
    public int muteLocalVideoStream(boolean bMuted) {
        if (mZegoAVKit == null) {
            return -601;
        }

        // Toggles the camera instead of stopping the publish; stat 309 records the result with
        // type video.
        int ret = mZegoAVKit.enableCamera(!bMuted) ? 0 : -1;
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", userID);
        map.put("muted", bMuted);
        map.put("type", "video");
        notifyHostinStat.notifyStat(309, ret, map);
        return ret;
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean bMuted) {
        if (mZegoAVKit == null) {
            return -601;
        }

        // For a uid with no recorded index, this call advances mCurrMaxIndex and uses a fresh
        // index without storing it. The SDK result is returned as it is and recorded in stat 309.
        int viewIndex = caluViewIndex(uid);
        int ret = mZegoAVKit.activateAudioPlayStream(viewIndex, !bMuted);
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("muted", bMuted);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, ret, map);
        return ret;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean bMuted) {
        if (mZegoAVKit == null) {
            return -601;
        }

        // Same index lookup as muteRemoteAudioStream, applied to the video play stream.
        int viewIndex = caluViewIndex(uid);
        int ret = mZegoAVKit.activateVideoPlayStream(viewIndex, !bMuted);
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("muted", bMuted);
        map.put("type", "video");
        notifyHostinStat.notifyStat(309, ret, map);
        return ret;
    }

    @Override
    public int pauseAudioMixing() {
        return 0;
    }

    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        if (mZegoAVKit == null) {
            HostinLogger.e(TAG, "LiveCloudHostIn, removeRemoteVideo failed, ZegoAVkit is null, uid: " + uid + ", streamId: " + streamId);
            return -601;
        }
        boolean stopPlayRet = true;

        try {
            if (userStreamIdMap.containsKey(streamId)) {
                stopPlayRet = mZegoAVKit.stopPlayStream(streamId);
            }

            synchronized (viewIndexMapLock) {
                if (viewIndexMap.containsKey(uid)) {
                    int viewIndex = viewIndexMap.get(uid);
                    mZegoAVKit.setRemoteView(viewIndex, null);
                    viewIndexMap.remove(uid);
                    if (streamViewMap.containsKey(streamId)) {
                        streamViewMap.remove(streamId);
                    }
                }
            }
            HostinLogger.i(TAG, "LiveCloudHostIn, removeRemoteVideo, uid: " + uid + ", streamId: " + streamId + ",result: " + stopPlayRet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("streamId", streamId);
        notifyHostinStat.notifyStat(312, stopPlayRet ? 0 : -1, map);

        return stopPlayRet ? 0 : -1;
    }


    @Override
    public int resumeAudioMixing() {
        return 0;
    }


    @Override
    public int sendMediaSideInfo(byte[] byData) {
        // Returns -10085 for empty input, -10086 when the framed size exceeds 4096, and -10087
        // when media side is closed.
        if (byData == null || byData.length == 0) {
            return -10085;
        }

        for (int i = 0; i < byData.length; i++) {
            Logger.i("dev", "dev, sendMediaSideInfo, content[" + i + "]: 0x" + Integer.toHexString(byData[i]));
        }

        // Framed size = payload + 16-byte UUID + 1 version byte + a length prefix of payload/255 +
        // 1 bytes; for example, 300 payload bytes give 300 + 16 + 1 + 2 = 319.
        int innerTotalSize = byData.length + UUID.length + 1;
        int padFrameCount = byData.length / 255 + 1;
        innerTotalSize += padFrameCount;
        if (innerTotalSize > 4096) return -10086;

        byte[] byVersionCode = new byte[1];
        byVersionCode[0] = 12;

        if (mediaSideInfo != null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(innerTotalSize);
            buffer.put(UUID, 0, UUID.length);
            buffer.put(byVersionCode, 0, byVersionCode.length);

            // length prefix: one 0xff byte per full 255 bytes, then the remainder
            int temp_padding = byData.length;
            // For example, 300 writes FF then 45, exactly 255 writes 255 then 0, and 510 writes
            // FF, 255, 0, so the prefix length always equals padFrameCount.
            while (temp_padding > 0) {
                if (temp_padding > 255) {
                    buffer.put((byte) 0xff);
                } else if (temp_padding == 255) {
                    buffer.put((byte) temp_padding);
                    buffer.put((byte) 0x00);
                } else if (temp_padding > 0) {
                    buffer.put((byte) temp_padding);
                }
                temp_padding -= 0xFF;
            }


            buffer.put(byData, 0, byData.length);
            // flip sets the limit to the bytes written, which equals innerTotalSize, and the
            // position to 0 for sending.
            buffer.flip();
            mediaSideInfo.sendMediaSideInfo(buffer, innerTotalSize, false, 0);
            return 0;
        } else {
            return -10087;
        }
    }

    @Override
    public int setAudioMixingPosition(int i) {
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enable) {
        if (mZegoAVKit == null) {
            return -601;
        }
        enableSpeakerphone = enable;
        if (enable) {
            mZegoAVKit.setBuiltInSpeakerOn(false);
        }

        return mZegoAVKit.setBuiltInSpeakerOn(enable) ? 0 : -1;
    }

    @Override
    public int setLogFile(String logFile) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean preferHeadset) {

    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }

    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback callBack) {
        if (callBack != null) {
            ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
            config.mask = 0x4;
            config.channels = 1;
            config.sampleRate = 48000;
            mZegoAVKit.enableSelectedAudioRecord(config);
        }
        mAudioFrameCallback = callBack;
        return 0;
    }

    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback) {
        mLocalAudioCallback = callback;
        return 0;
    }

    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
        mediaSideCallback = callback;
        return 0;
    }

    @Override
    public int setMixStreamInfo(QHMixStreamConfig config) {
        this.mMixStreamConfig = config;
        return 0;
    }

    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        int ret = 0;
        if (mZegoAVKit == null) {
            return -601;
        }

        int viewIndex = caluViewIndex(uid);
        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(renderMode);
        boolean mCheckResult = mZegoAVKit.setRemoteViewMode(viewIndex, mode);
        synchronized (viewIndexMapLock) {
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, viewIndex);
            }
        }

        ret = mCheckResult ? 0 : -1;
        return ret;
    }

    /*****
     * external
     * video render
     * *****/

    @Override
    public int setRemoteVideoExternalRender(final String uid, final String streamID, final QHExternalRenderCallback externalRenderCallback) {
        // Returns -101 unless built with external render, -102 without a callback, and -601
        // without a kit. Frames are fed through the app's buffer callbacks, the uid gets a
        // recorded view index, and stat 310 records the play result.
        if (!mUseExternalRender) return -101;
        if (externalRenderCallback == null) return -102;
        if (mZegoAVKit == null) {
            return -601;
        }
        int viewIndex = caluViewIndex(uid);
        mZegoAVKit.setZegoExternalRenderCallback(new ZegoExternalRenderCallback() {
            @Override
            public int dequeueInputBuffer(int dataLen, int width, int height) {
                return externalRenderCallback.dequeueInputBuffer(dataLen,
                        width, height);
            }

            @Override
            public ByteBuffer getInputBuffer(int index) {
                return externalRenderCallback.getInputBuffer(index);
            }

            @Override
            public void queueInputBuffer(int index, int width, int height, int size,
                                         int extra) {
                externalRenderCallback.queueInputBuffer(index, uid, height,
                        size, extra);
            }
        });

        synchronized (viewIndexMapLock) {
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, viewIndex);
            }
        }
        boolean result = mZegoAVKit.startPlayStream(streamID, viewIndex);
        // The stream-to-uid mapping is added right after startPlayStream returns.
        userStreamIdMap.put(streamID, uid);

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("renderMode", "ExternalRender");
        map.put("streamId", streamID);
        notifyHostinStat.notifyStat(310, result ? 0 : -1, map);
        return result ? 0 : -1;
    }

    @Override
    public int setLocalRenderMode(int nRenderMode) {
        if (mZegoAVKit == null) {
            return -601;
        }
        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(nRenderMode);
        boolean ret = mZegoAVKit.setLocalViewMode(mode);
        if (ret) return 0;
        return -1;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback localVideoRenderCallback) {
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.setLocalVideoCallback(localVideoRenderCallback);
        }
        return 0;
    }

    @Override
    public int startAudioMixing(final String filePath,
                                final boolean loopback, final boolean replace, final int cycle) {
        return 0;
    }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }


    @Override
    public int startPreview() {
        int ret = 0;
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.preview();
            }
        } else {
            if (mZegoAVKit == null) {
                return -601;
            }
            ret = mZegoAVKit.startPreview() ? 0 : -1;
        }
        return ret;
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
    public int stopPreview() {
        boolean result;
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.destroy();
                result = true;
            } else {
                result = true;
            }
        } else {
            if (mZegoAVKit == null) {
                return -601;
            }
            result = mZegoAVKit.stopPreview();
            mZegoAVKit.setLocalView(null);
        }
        return result ? 0 : -1;
    }


    @Override
    public int switchCamera() {
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.switchCamera();
            }
            return 0;
        } else {
            if (mZegoAVKit == null) {
                return -601;
            }
            frontCamera = !frontCamera;
            boolean ret = mZegoAVKit.setFrontCam(frontCamera);
            return ret ? 0 : -1;
        }
    }


    @Override
    public int setupLocalVideo(View localView, int renderMode, String uid) {
        if (mUseVideoCapture) {
            return -1;
        }

        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.initGLSurfaceView(localView);
                return 0;
            }
        } else {
            if (mZegoAVKit == null) {
                return -601;
            }

            if (Logger.LOG_ENABLE) {
                HostinLogger.i(TAG, "LiveCloudHostIn, setupLocalVideo, renderMode: " + renderMode + ",uid: " + uid);
            }
            this.userID = uid;
            if (zegoUser == null) {
                this.zegoUser = new ZegoUser(userID, createUserName(uid));
            } else {
                zegoUser.setUserId(userID);
                zegoUser.setUserName(createUserName(uid));
            }

            mZegoAVKit.setLocalView(localView);
            ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(renderMode);
            boolean ret = mZegoAVKit.setLocalViewMode(mode);
            if (!ret) {
                Logger.w(TAG, "LiveCloudHostIn,setupLocalVideo failed! mZegoAVKit.setLocalViewMode fail!");
                return -1;
            }
            return 0;
        }
        return -1;
    }


    @Override
    public int setupRemoteVideo(Object remoteView, int renderMode, String uid, String streamID) {
        // Returns -602 for an empty uid, -603 for an empty stream ID, and -601 without a kit.
        if (TextUtils.isEmpty(uid)) {
            Logger.e(TAG, "LiveCloudHostIn, setupRemoteVideo failed, uid is null! streamId: " + streamID);
            return -602;
        }

        if (TextUtils.isEmpty(streamID)) {
            Logger.e(TAG, "LiveCloudHostIn, setupRemoteVideo failed, streamId is null!  uid: " + uid);
            return -603;
        }

        if (mZegoAVKit == null) {
            HostinLogger.e(TAG, "LiveCloudHostIn, setupRemoteVideo failed, ZegoAVKit is null!  uid: " + uid + ", streamId: " + streamID);
            return -601;
        }

        // A stream that already has a view is removed first, and the thread waits 2 ms before the
        // new setup.
        if (streamViewMap.containsKey(streamID)) {
            removeRemoteVideo(streamID, uid);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int viewIndex = caluViewIndex(uid);
        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(renderMode);
        boolean viewResult = mZegoAVKit.setRemoteView(viewIndex, remoteView);
        HostinLogger.i(TAG, "LiveCloudHostIn, setupRemoteVideo,  uid: " + uid + ", streamId: " + streamID + ",view: " + remoteView + ", result : " + viewResult);


        synchronized (viewIndexMapLock) {
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, viewIndex);
            }
        }

        // The mapping is stored before playing so that onPlaySucc and the quality callbacks can
        // name the uid.
        userStreamIdMap.put(streamID, uid);
        boolean playResult = mZegoAVKit.startPlayStream(streamID, viewIndex);
        // The view mode is applied after play starts, on the same view index.
        mZegoAVKit.setRemoteViewMode(viewIndex, mode);
        streamViewMap.put(streamID, remoteView);


        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("renderMode", renderMode);
        map.put("streamId", streamID);
        notifyHostinStat.notifyStat(310, (viewResult && playResult) ? 0 : -1, map);
        // Returns 0 only when both setRemoteView and startPlayStream succeed; stat 310 records the
        // same outcome.
        return viewResult && playResult ? 0 : -1;
    }


    /**
     * Builds stats and feedback from the current LiveCloud config's sid and cid, and reads cloud
     * control for the feedback interval and combining mode. It does not touch Zego, so a kit comes
     * only from the full constructor or startPublish.
     */
    public QHLiveCloudUseZego() {
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());
        startLoginTime = System.currentTimeMillis();
        // Back-dated so that the first publish quality update already passes the 60 s heartbeat
        // check.
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;
        frontCamera = true;
        enableSpeakerphone = true;

        SDKHostinCloudControl mSdkHostinCloudControl = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (mSdkHostinCloudControl != null) {
            mFeedBackStatusInterval = mSdkHostinCloudControl.getStreamStatusInterval();
            // Any combined task value other than 1 turns on Zego-side mixing.
            mUseLiveCloudCombineStream = (mSdkHostinCloudControl.getCombinedTask() == 1);
        }
        if (mFeedBack != null) {
            mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
        }

        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * Initialises the Zego SDK through the shared manager before fetching the kit and video
     * source, opens media side, and creates the recorder only for external render. The manager
     * must return a kit here, since its version is read right away for feedback and stats.
     */
    public QHLiveCloudUseZego(Context ctx, String appID, String appKey, final boolean useVideoCapture, final boolean useExternalRender, QHLiveCloudEngineEventHandler eventHandler) {
        this();
        this.eventCallBack = eventHandler;

        QHLiveCloudZegoMananger.getInstance().initSDK(ctx, appID, appKey, useVideoCapture, useExternalRender);
        this.mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
        openMediaSideInfo();
        this.mVideoSource = QHLiveCloudZegoMananger.getInstance().getVideoSource();
        mUseVideoCapture = useVideoCapture;
        mUseExternalRender = useExternalRender;
        if (useExternalRender) {
            mSDKVideoRecorder = new QHVideoRecorder(ctx);
            mSDKVideoRecorder.setVideoSource(mVideoSource);
        }
        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(mZegoAVKit.version());
        }

        if (notifyHostinStat != null) {
            notifyHostinStat.setNativeVersion(mZegoAVKit.version());
        }
    }

    private static final String TAG = "LiveCloudHostIn";

}
