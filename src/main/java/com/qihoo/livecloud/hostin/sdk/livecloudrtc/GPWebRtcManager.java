/*
 * Drives a native real-time engine that joins a channel as host or guest, publishes the local
 * stream and subscribes to remote users' video. createSession opens a native session that reports
 * to the anonymous callback: on stream connect, a host calls joinRoom and a guest applies as
 * guest; onChannelStart stores the gid and then calls joinRoom. joinRoom builds the encoder on the
 * UI thread, then publishLocalStream adds and starts the publication on the handler thread. On
 * success it starts a heartbeat thread that reports stats every 3 and 60 seconds. The addSub
 * overloads build renderers on the UI thread and register subscriptions on the handler thread, so
 * handle_call, handle_pub, userTable and subTable are shared by the UI, handler, heartbeat and
 * native callback threads.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.livecloud.hostin.hostinsdk.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPAudioReceiveState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPAudioSendState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcSimpleState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPRtcState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPVideoReceiveState;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.state.GPVideoSendState;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoRenderer;

public class GPWebRtcManager {
    private static final String TAG = "LiveCloud_GPWebRtcMananger";
    private static final String WEB_RTC_VERSION = "GPWEBRTC_1.0";
    /**
     * While true, canFeedFrame drops frames that arrive sooner than the profile's frame delay. If
     * set to false, every frame passes the check.
     */
    private static final boolean OPEN_FPS_LIMIT = true;

    /**
     * User-facing listener. Several paths (renderer setup, the stats reports, join success and
     * leaveRoom) call it without a null check, so it has to be set before a session starts.
     */
    private QHLiveCloudEngineEventHandler eventHandler;
    private int streamMode;
    /**
     * Set by onChannelStart from the native side. A guest publishes with it, while a host always
     * publishes with 1.
     */
    private int gid;
    /**
     * Set by createSession from role != 0. It chooses joinRoom or beGuest on stream connect, the
     * gid used for publishing, whether leaveRoom quits as guest, and whether addSub pre-registers
     * unknown names.
     */
    private boolean isHost;
    /**
     * Supplies the size, fps, encoder bitrate and frame delay read at session creation, at
     * publishing and on every fed frame.
     */
    private GPVideoProfile videoProfile;
    private QHHostinAudioFrameCallback audioFrameCallback;
    /**
     * With user capture on, a capture source of 2 selects the hardware codec in both initEncoder
     * and publishLocalStream, and any other value selects the surface helper.
     */
    private boolean userVideoCapture;
    private int userVideoCaptureFrom;
    /**
     * Maps a subscription handle to the renderer that delSub releases when it removes that handle.
     * Only the Surface and external-callback subscription paths fill it.
     */
    private HashMap<Integer, GPReleaseAble> needReleaseView;
    private LiveCloudConfig config;
    /**
     * Native session and publication handles. A positive value is live and 0 means none, and most
     * public calls return 1 without touching native code while they are 0.
     */
    private int handle_call = 0;
    private int handle_pub = 0;
    private String channelName;
    private String myUid;

    /**
     * Loop flag of the heartbeat thread. It is written on other threads, which is why it is
     * volatile.
     */
    private volatile boolean heartBeating;
    private Thread heartBeatThread;
    /**
     * These six objects are reusable buffers that the core_get_* calls overwrite. A value read
     * from them belongs to the most recent prepare call, which may have come from the heartbeat
     * thread or from leaveRoom.
     */
    private GPRtcState mRtcState;
    private GPAudioSendState mAudioSendState;
    private GPVideoSendState mVideoSendState;
    private GPRtcSimpleState mRtcSimpleState;
    private GPAudioReceiveState mAudioReceiveState;
    private GPVideoReceiveState mVideoReceiveState;

    /**
     * startTime and endTime bound the join. publishLocalStream reports endTime - startTime and
     * then restarts startTime, so leaveRoom measures the time since the join.
     */
    private long startTime;
    private long endTime;
    /**
     * -1 means no frame has passed yet, so the first frame always passes.
     */
    private long lastTime = -1;
    /**
     * Time left over from the last accepted frame, between 0 and one frame delay, which is added
     * to the next gap.
     */
    private long frameTimeCarry = 0;
    /**
     * User name to gid, filled by onChannelAdd. For a guest, addSub also inserts a placeholder 0
     * so the renderer path can subscribe before the channel add arrives.
     */
    private HashMap<String, Integer> userTable;
    /**
     * User name to native subscription handle. Writes, and the copies taken by the heartbeat,
     * synchronize on this map.
     */
    private HashMap<String, Integer> subTable;
    private HashMap<String, String> stateTabel;
    /**
     * User name to the Surface last subscribed through the Surface addSub. A repeated call with an
     * equal Surface skips building a second renderer.
     */
    private HashMap<String, Surface> addSubTable;
    private GPWebrtcEventCallback callback;
    /**
     * Holds only the renderer initialised with the shared eglBase, that is, when initRenderer is
     * called with useBase true.
     */
    private SurfaceViewRenderer view;
    /**
     * Shared EGL context used for encoder creation and for the base renderer. Both uses run in
     * tasks handed to GPThreadTools.runOnUiThread, as its creation does.
     */
    private EglBase eglBase;

    private Context context;
    /**
     * Set when starting audio recording returned non-zero, so publishLocalStream tries again once
     * a publication is being added.
     */
    private boolean needTryOnAddPub;
    private QHLCNotifyStat notifyHostinStat;
    /**
     * Stays false until a join succeeds. Until then onTextureFrame discards every texture.
     */
    private AtomicBoolean canTurnFrame;

    /**
     * Last run times of the 3-second video stats, the 3-second rtc stats and the 60-second report.
     * Each starts at 0, which makes the first heartbeat pass run all three.
     */
    private long lastHeartBeatTime = 0;
    private long lastHeartBeatTime2 = 0;
    private long lastHeartDotTime = 0;
    /**
     * Set on the UI thread at join success. The heartbeat's duration figures count from it in
     * seconds.
     */
    private long stateStartTime = 0;
    private long stateLastTime = 0;
    /**
     * Single worker thread. Posting native session, publication and subscription work to its
     * Handler keeps those calls in one ordered sequence.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    static {
        // The three native libraries load when the class initialises, so every native method
        // below, including the static get_version, has them available.
        SDKUtils.loadLibrary("GPWebrtc");
        SDKUtils.loadLibrary("transcore");
        SDKUtils.loadLibrary("transmic");
    }

    private GPWebRtcManager() {
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // eglBase is assigned inside the UI task, not in the constructor body, so it is
                // set only once that task has run.
                eglBase = EglBase.create();
            }
        });
        mAudioSendState = new GPAudioSendState();
        mVideoSendState = new GPVideoSendState();
        mAudioReceiveState = new GPAudioReceiveState();
        mVideoReceiveState = new GPVideoReceiveState();
        mRtcState = new GPRtcState();
        mRtcSimpleState = new GPRtcSimpleState();
        audioFrameCallback = null;
        // Default profile until setVideoProfile replaces it. Its frame delay also drives
        // canFeedFrame.
        videoProfile = GPVideoProfile.getVideoProfile(30, false);
        config = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        // Without a config, notifyHostinStat stays null. Only the reconnect and disconnect reports
        // check for that case.
        if (config != null) {
            notifyHostinStat = new QHLCNotifyStat(config.getSid());
            notifyHostinStat.setNativeVersion(getNativeVersion());
        }
        handle_call = 0;
        handle_pub = 0;
        gid = 0;
        userTable = new HashMap<>();
        subTable = new HashMap<>();
        needReleaseView = new HashMap<>();
        stateTabel = new HashMap<>();
        addSubTable = new HashMap<>();
        canTurnFrame = new AtomicBoolean(false);

        // Every later invokeAtFrontUninterruptibly call targets this handler. handlerThread must
        // be started before its looper is read on the next line.
        handlerThread = new ShadowHandlerThread("rtc_schedule_queue", 5,
                "\u200bcom.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcManager");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // The native engine calls these methods through the callback passed to
        // core_create_session. The thread they run on is decided by the native side.
        callback = new GPWebrtcEventCallback() {
            @Override
            public void onConnect() {
                GPLog.GPLOG(getClass(), "onConnect");
                Logger.d(TAG, TAG + ", onConnect()...");
            }

            @Override
            public void onDisconnected() {
                Logger.d(TAG, TAG + ", onDisconnected()...");
                onDisconnectedCallback();
            }


            @Override
            public void onReconnectingStart() {
                Logger.d(TAG, TAG + ", onReconnectingStart()...");
                onReconnectingStartCallback();
            }

            @Override
            public void onNeedRescheduling() {

                GPLog.GPLOG(getClass(), "onNeedRescheduling");
                Logger.d(TAG, TAG + ", onNeedRescheduling()... ," + " gid: " + gid);
                // A reschedule request is surfaced as error 3601 with code 2, and the same code
                // goes into the 302 stat report.
                onErrorCallback(3601, 2);
                onStreamConnectFailState(2);

            }

            @Override
            public void onChannelStart(int gid) {
                GPLog.GPLOG(getClass(), "onChannelStart gid = " + gid);
                Logger.d(TAG, TAG + ", onChannelStart()...");
                // The gid is stored before joinRoom runs, so the publication that follows uses it
                // when this side is a guest.
                GPWebRtcManager.this.gid = gid;
                // For a guest, this is the path that reaches joinRoom.
                joinRoom();
            }

            @Override
            public void onChannelStartFailed() {
                GPLog.GPLOG(getClass(), "onChannelStartFailed");
                Logger.d(TAG, TAG + ", onChannelStartFailed()...");
                onErrorCallback(3601, 4);
                onStreamConnectFailState(4);

            }

            @Override
            public void onChannelAdd(String key, int gid) {
                GPLog.GPLOG(getClass(), "onChannelAdd gid = " + gid);
                Logger.d(TAG, TAG + ", onChannelAdd()... " + "name: " + key + ", gid: " + gid);
                // An existing entry for the same key is overwritten, which replaces a guest's
                // placeholder 0 with the real gid.
                userTable.put(key, gid);

            }

            @Override
            public void onChannelStop(int gid) {
                GPLog.GPLOG(getClass(), "onChannelStop");
                Logger.d(TAG, TAG + ", onChannelStop()...");
                // Only a gid present in userTable raises onUserOffline. The entry itself stays
                // until onChannelDelete removes it.
                if (userTable.containsValue(gid)) {
                    String key = getUserNameByGid(gid);
                    if (eventHandler != null) {
                        eventHandler.onUserOffline(key, 0);
                    }
                }
            }

            @Override
            public void onChannelDelete(int gid) {
                GPLog.GPLOG(getClass(), "onChannelDelete");
                Logger.d(TAG, TAG + ", onChannelDelete()... ," + " gid: " + gid);
                // getUserNameByGid returns null for an unknown gid, and the isEmpty check then
                // skips the removal.
                String key = getUserNameByGid(gid);
                if (!TextUtils.isEmpty(key)) {
                    if (userTable.containsKey(key)) {
                        userTable.remove(key);
                    }
                }
            }

            @Override
            public void onChannelKick(int gid) {
                GPLog.GPLOG(getClass(), "onChannelKick");
                Logger.d(TAG, TAG + ", onChannelKick()... ," + " gid: " + gid);

            }

            @Override
            public void onConnectFailed() {
                Logger.d(TAG, TAG + ", onConnectFailed()...");
            }

            @Override
            public void onStreamConnect() {
                GPLog.GPLOG(getClass(), "onStreamConnect");
                Logger.d(TAG, TAG + ", onStreamConnect()...");
                // A host publishes as soon as the stream connects. A guest only applies as guest
                // here and publishes later, from onChannelStart.
                if (!isHost) {
                    beGuest();
                } else {
                    joinRoom();
                }
            }

            @Override
            public void onStreamConnectFail() {
                Logger.d(TAG, TAG + ", onStreamConnectFail()...");
                GPLog.GPLOG(getClass(), "onStreamConnectFail");
                onErrorCallback(3601, 1);
                onStreamConnectFailState(1);
            }
        };
    }

    public static GPWebRtcManager createWebRtcManager() {
        return new GPWebRtcManager();
    }

    // Limits frames to the profile's frame delay, carrying the overshoot into the next check
    private boolean canFeedFrame() {
        long current = System.currentTimeMillis();
        // Worked example with a 33 ms frame delay and no carry: a frame 40 ms after the last gives
        // temp 40 and passes, leaving carry min(7, 33) = 7. A frame 28 ms later gives 28 + 7 = 35,
        // passes and leaves 2. A frame 20 ms after that gives 22 and is dropped.
        long temp = current - lastTime + frameTimeCarry;

        if (lastTime == -1 || temp >= videoProfile.getFrameDelay() || !OPEN_FPS_LIMIT) {
            if (lastTime != -1) {
                if (temp == videoProfile.getFrameDelay()) {
                    frameTimeCarry = 0;
                } else {
                    // The carry is capped at one frame delay, so a long pause cannot let a burst
                    // of frames through afterwards.
                    frameTimeCarry = Math.min(temp - videoProfile.getFrameDelay(), videoProfile.getFrameDelay());
                }
            }
            // This timestamp is taken again rather than reusing current, so the time the check
            // itself took is left out of the next gap. Dropped frames leave lastTime and the carry
            // unchanged.
            lastTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the entries as key=value pairs separated by '&', with only the values URL-encoded as
     * UTF-8. A null or empty map gives "", and the pair order follows HashMap iteration.
     */
    private String getKvList(final HashMap<String, String> map) {
        if (map == null || map.size() <= 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object v = map.get(key);
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(v.toString(), "utf-8"));
                stringBuffer.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (stringBuffer.length() > 0) {
            // Removes the '&' that follows the last pair.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    public static String getNativeVersion() {
        // Resolved in the native library loaded by the static block, so it works before any
        // manager exists.
        return get_version();
    }

    protected int getGid() {
        return gid;
    }

    public EglBase getEGLContext() {
        return eglBase;
    }

    public int getOutputHeight() {
        return videoProfile.getHeight();
    }

    public int getOutputWidth() {
        return videoProfile.getWidth();
    }

    /**
     * Linear scan that returns the first name whose gid matches, in HashMap order, or null when
     * none does. Guest placeholders hold 0, so a lookup for gid 0 can match one of them.
     */
    private String getUserNameByGid(int gid) {
        Iterator<String> iterator = userTable.keySet().iterator();
        String key = null;
        while (iterator.hasNext()) {
            String name = iterator.next();
            Integer existgid = userTable.get(name);
            if (existgid.intValue() == gid) {
                key = name;
                break;
            }
        }

        return key;
    }

    private void guestLeaveRoom() {
        GPLog.GPLOG(getClass(), "guestLeaveRoom start");
        // Runs only on the handler thread from leaveRoom, and only for a guest, before the
        // publication is deleted.
        core_quit_guest(handle_call);
        GPLog.GPLOG(getClass(), "guestLeaveRoom end");
    }

    /**
     * Builds the encoder on the UI thread with the shared EGL context. The hardware or surface
     * choice here must stay the same as useHwEncode in publishLocalStream. The native return value
     * is only logged, and the callback runs either way.
     */
    private void initEncoder(final initEncoderCallback c) {

        GPLog.GPLOG(getClass(), "initEncoder start");
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userVideoCapture) {
                    if (userVideoCaptureFrom == 2) {
                        int retval = core_pub_create_hwcodec(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_hwcodec ret = " + retval);
                    } else {
                        int retval = core_pub_create_surface_helper(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_surface_helper ret = " + retval);
                    }
                } else {
                    if (GPWebrtcSettings.getInstance().getEnableHwEncodeH264() == 1) {
                        int retval = core_pub_create_hwcodec(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_hwcodec ret = " + retval);
                    } else {
                        int retval = core_pub_create_surface_helper(handle_call, eglBase.getEglBaseContext());
                        GPLog.GPLOG(getClass(), "initEncoder core_pub_create_surface_helper ret = " + retval);
                    }
                }
                // The callback is joinRoom's publish step. It runs after encoder creation on the
                // same UI task, whatever the creation returned.
                c.callback();
            }
        });
        GPLog.GPLOG(getClass(), "initEncoder end");
    }

    protected interface initRendererCallback {
        void callback();
    }

    /**
     * With useBase the renderer shares eglBase and is remembered in view. Otherwise it gets a
     * fresh EglBase on each call. onCameraReady fires after the caller's callback, so eventHandler
     * must already be set.
     */
    public void initRenderer(final SurfaceViewRenderer v, final boolean useBase, final initRendererCallback c, final boolean isPub) {
        GPLog.GPLOG(getClass(), "initRenderer start");

        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (useBase) {
                    v.init(eglBase.getEglBaseContext(), null, isPub);
                    view = v;
                } else {
                    EglBase tempBase = EglBase.create();
                    v.init(tempBase.getEglBaseContext(), null, isPub);
                }
                c.callback();
                eventHandler.onCameraReady();
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }

    /**
     * Builds an external-callback renderer that remembers the last reported size so the
     * first-frame report can carry it, with "" as the stream id. It subscribes only if the name is
     * already in userTable; otherwise nothing is subscribed on this call.
     */
    private void initRenderer(final QHExternalRenderCallback externalRenderCallback, final String name) {
        GPLog.GPLOG(getClass(), "initRenderer start");

        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcOutSideExRenderer tempViewRenderer = new GPWebrtcOutSideExRenderer(name, externalRenderCallback);
                tempViewRenderer.setRendererEvents(new RendererCommon.RendererEvents() {
                    private int videoWidth;
                    private int videoHeight;

                    @Override
                    public void onFirstFrameRendered() {
                        onFirstFrame(name, videoWidth, videoHeight, "");
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        this.videoWidth = videoWidth;
                        this.videoHeight = videoHeight;
                    }
                });
                if (userTable.containsKey(name)) {
                    int gid = userTable.get(name);
                    addSub(name, gid, tempViewRenderer);
                }
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }

    /**
     * Builds a Surface-backed renderer on its own new EglBase and subscribes it when the user's
     * gid is known. The stream id given by the caller is passed on to the first-frame report.
     */
    private void initRenderer(final Surface view, final String uid, final String streamId) {
        GPLog.GPLOG(getClass(), "initRenderer start");

        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EglBase base = EglBase.create();
                GPWebrtcExRendererView tempViewRenderer = new GPWebrtcExRendererView(view, base.getEglBaseContext());
                final GPWebrtcExRendererView that = tempViewRenderer;
                tempViewRenderer.setRendererEvents(new RendererCommon.RendererEvents() {
                    private int videoWidth;
                    private int videoHeight;

                    @Override
                    public void onFirstFrameRendered() {
                        onFirstFrame(uid, videoWidth, videoHeight, streamId);
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        this.videoWidth = videoWidth;
                        this.videoHeight = videoHeight;
                    }
                });
                if (userTable.containsKey(uid)) {
                    int gid = userTable.get(uid).intValue();
                    addSub(uid, gid, that);
                }
            }
        });
        GPLog.GPLOG(getClass(), "initRenderer end");
    }


    /**
     * The native session receives the context, the profile bitrate, the config sid, the uid and a
     * 1/0 host flag. A positive handle is connected and the outcome goes to the 301 report;
     * anything else is reported as error 3601/1. The method always returns 0, and config and
     * context must be set beforehand.
     */
    private int createSession() {
        handle_call = core_create_session(context, videoProfile.getEncoderBitrate(), config.getSid(), myUid + "",
                isHost ? 1 : 0, callback);

        if (handle_call > 0) {
            int retval = core_session_connect(handle_call);

            // Reports only whether connect returned 0. The actual connection result comes back
            // through the native callback.
            onConnectState(retval == 0);

            GPLog.GPLOG(getClass(), "core_session_connect ret = " + retval);
        } else {
            onErrorCallback(3601, 1);
            onStreamConnectFailState(1);
            GPLog.GPLOG(getClass(), "core_session_connect error");
        }
        return 0;
    }


    private void onConnectState(boolean b) {
        String rtmpUrl = QHLiveCloudConfig.getInstance().getMainAddr();
        String sn = QHLiveCloudConfig.getInstance().getSN();
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        // Success is reported as result 0 and every other outcome as -1.
        int errCode = b ? 0 : -1;
        String sdkVersion = WEB_RTC_VERSION;

        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("optionalInfo", "null");
        list.put("uid", myUid);
        list.put("result", errCode);
        list.put("rtmpAddress", rtmpUrl);
        list.put("sn", sn);
        list.put("rtcIsp", isp);
        list.put("appId", appId);
        list.put("hostinSdkVersion", sdkVersion);
        notifyHostinStat.notifyStat(301, 0, list);
    }

    private void onReconnectingStartCallback() {
        if (eventHandler != null) {
            eventHandler.onConnectionInterrupted();
        }

        String channelName = this.channelName;
        String sn = QHLiveCloudConfig.getInstance().getSN();
        // An empty serial number is reported as "-1". onDisconnectedCallback handles it the same
        // way.
        if (TextUtils.isEmpty(sn)) {
            sn = "-1";
        }

        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("streamId", sn);
        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(308, 0, list);
        }
    }

    private void onDisconnectedCallback() {
        if (eventHandler != null) {
            eventHandler.onConnectionLost(112);
        }

        String channelName = this.channelName;
        String sn = QHLiveCloudConfig.getInstance().getSN();

        if (TextUtils.isEmpty(sn)) {
            sn = "-1";
        }
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("streamId", sn);

        if (notifyHostinStat != null) {
            notifyHostinStat.notifyStat(307, 0, list);
        }
    }

    /**
     * The error log line is written only when a listener exists, since it sits inside the same
     * null check.
     */
    private void onErrorCallback(int errorType, int code) {
        if (eventHandler != null) {
            eventHandler.onError(errorType, code);

            if (Logger.LOG_ENABLE) {
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn,onError, "
                        + " errorType: " + errorType + ", retCode: " + code + ",channel:" + channelName);
            }
        }
    }

    /**
     * Sends the same 302 report as onStreamConnectFailState, with elapsed -1 and the reason in the
     * code slot. Success sends 302 with code 0 and the real elapsed time.
     */
    private void onJoinChannelErrorState(int reason) {
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", myUid);
        list.put("elapsed", -1);
        list.put("rejoin", false);
        notifyHostinStat.notifyStat(302, reason, list);
    }

    private void onJoinChannelSuccessState(int elapsed) {
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", myUid);
        list.put("elapsed", elapsed);
        list.put("rejoin", false);
        notifyHostinStat.notifyStat(302, 0, list);

    }

    /**
     * The no-argument overload reports the leave as 304, with the uid under "sn". The int overload
     * refreshes rtc state and sends the 305 totals.
     */
    private void onLeaveRoomState() {
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("sn", myUid);
        notifyHostinStat.notifyStat(304, 0, list);
    }

    private void onStreamConnectFailState(int reason) {
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", myUid);
        list.put("elapsed", -1);
        list.put("rejoin", false);
        notifyHostinStat.notifyStat(302, reason, list);
    }

    /**
     * elapsed arrives from leaveRoom in milliseconds. onRtcStatsCallback reports its duration in
     * seconds.
     */
    private void onLeaveRoomState(int elapsed) {
        prepareRtcState();
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("streamId", myUid);
        list.put("totalDuration", elapsed);
        list.put("txBytes", mRtcState.getBytesSent());
        list.put("rxBytes", mRtcState.getBytesRecv());
        list.put("txKBitRate", -1);
        list.put("rxKBitRate", -1);

        list.put("txAudioKBitRate", -1);
        list.put("rxAudioKBitRate", -1);
        list.put("txVideoKBitRate", -1);
        list.put("rxVideoKBitRate", -1);

        list.put("cpuTotalUsage", -1);
        list.put("cpuAppUsage", -1);

        notifyHostinStat.notifyStat(305, 0, list);

    }

    /**
     * Runs on the heartbeat thread about every 3 seconds. It refreshes send state for the local
     * report, then refreshes receive state once per subscription before building that user's
     * report.
     */
    private void onVideoStatsCallback() {
        prepareSendState();

        QHLiveCloudEngineEventHandler.LocalVideoStats localVideoStats = new QHLiveCloudEngineEventHandler.LocalVideoStats(
                mVideoSendState.getMediaBitrateBps(),   //sentBitrate
                mVideoSendState.getEncodeFrameRate(),   //sentFrameRate
                mAudioSendState.getFractionLost()       //audioTxLostRate
        );
        eventHandler.onLocalVideoStats(localVideoStats);

        // subTable is also written on the handler thread, so this loop reads a copy taken under its lock.
        HashMap<String, Integer> subs;
        synchronized (subTable) {
            subs = new HashMap<>(subTable);
        }
        Iterator<String> iterator = subs.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            int handle_sub = subs.get(name);
            // Receive state is overwritten for each subscription, so each report reads only values
            // fetched for its own handle.
            prepareRecvState(handle_sub);
            QHLiveCloudEngineEventHandler.RemoteVideoStats remoteVideoStats = new QHLiveCloudEngineEventHandler.RemoteVideoStats(
                    name,                                   //from
                    mAudioReceiveState.getDelayEstimateMs(),//delay
                    mVideoReceiveState.getWidth(),          //width
                    mVideoReceiveState.getHeight(),         //height
                    mVideoReceiveState.getTotalBitrateBps(),               //receivedBitrate
                    mVideoReceiveState.getRenderFrameRate(),               //receivedFrameRate
                    -1,
                    -1
            );
            eventHandler.onRemoteVideoStats(remoteVideoStats);
        }
        // mRtcSimpleState is refreshed in onRtcStatsCallback, not here. On the first heartbeat
        // pass this method runs first, so it reports the state as it stood before any refresh.
        eventHandler.onNetworkQuality(myUid, mRtcSimpleState.getState(), -1);
    }

    /**
     * Sends one 313 report per subscription, from a copy of subTable taken under its lock. The
     * heartbeat calls it together with selfHeartBeatDot every 60 seconds.
     */
    private void onRemoteHeartBeatState() {
        HashMap<String, Integer> subs;
        synchronized (subTable) {
            subs = new HashMap<>(subTable);
        }
        Iterator<String> iterator = subs.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            int handle_sub = subs.get(name);
            prepareRecvState(handle_sub);
            HashMap<String, Object> list = new HashMap<>();
            list.put("channel", channelName);
            list.put("uid", name);
            list.put("delay", mAudioReceiveState.getDelayEstimateMs());
            list.put("width", mVideoReceiveState.getWidth());
            list.put("height", mVideoReceiveState.getHeight());
            list.put("receivedBitrate", mVideoReceiveState.getTotalBitrateBps());
            list.put("videoFPS", mVideoReceiveState.getRenderFrameRate());
            list.put("rxStreamType", -1);
            list.put("streamId", name);
            list.put("rxQuality", -1);

            notifyHostinStat.notifyStat(313, 0, list);
        }
    }

    private void onRtcStatsCallback() {
        // The duration counts from stateStartTime, which is set when a join succeeds, just before
        // the heartbeat starts.
        long totalDuration = (System.currentTimeMillis() - stateStartTime) / 1000;

        prepareSendState();
        prepareRtcState();
        prepareRtcSimpleState();
        // The (int) casts keep only the low 32 bits of the byte totals. For example, 3,000,000,000
        // sent bytes would be reported as a negative number.
        QHLiveCloudEngineEventHandler.RtcStats rtcStats = new QHLiveCloudEngineEventHandler.RtcStats(
                (int) totalDuration,                //totalDuration
                (int) mRtcState.getBytesSent(),     //totalTxBytes
                (int) mRtcState.getBytesRecv(),     //totalRxBytes
                -1,                                 //txKBitrate
                -1,                                 //rxKBitrate
                -1,                                 //txAudioKBitrate
                -1,                                 //rxAudioKBitrate
                -1,                                 //txVideoKBitrate
                -1,                                 //rxVideoKBitrate
                -1,                                 //lastmileDelay
                -1,                                 //txPacketLossRate
                -1,                                 //rxPacketLossRate
                -1.0,                               //cpuTotalUsage
                -1.0,                               //cpuAppUsage
                mVideoSendState.getEncodeFrameRate(),                                 //sendFrameRate
                -1
        );
        eventHandler.onRtcStats(rtcStats);
    }

    private interface initEncoderCallback {
        void callback();
    }

    private void prepareRecvState(int handle_sub) {
        // Every prepare method fills the shared state objects in place through the native session.
        // Calls made after handle_call has returned to 0 pass 0 as the handle.
        core_get_recv_state(handle_call, handle_sub, mAudioReceiveState, mVideoReceiveState);
    }

    private void prepareRtcSimpleState() {
        core_get_rtc_simple_state(handle_call, mRtcSimpleState);
    }

    private void prepareRtcState() {
        core_get_rtc_state(handle_call, mRtcState);
    }

    private void prepareSendState() {
        core_get_send_state(handle_call, mAudioSendState, mVideoSendState);
    }

    /**
     * Applied at once. A null callback stops recording, and a failed start is retried from
     * publishLocalStream.
     */
    public void addAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback) {
        this.audioFrameCallback = audioFrameCallback;
        tryToAddAudioFrameCallback();
    }

    /*
     * Add sub,when the parameter does not specify the interface, the default interface processing
     */
    public int addSub(final String name, final Surface obj, String streamId) {
        GPLog.GPLOG(getClass(), "addSub start");
        if (!isHost && !userTable.containsKey(name)) {
            userTable.put(name, 0);
        }

        boolean exist = false;
        if (addSubTable.containsKey(name)) {
            Surface v = addSubTable.get(name);
            if (v != null && v.equals(obj)) {
                exist = true;
            }
        }
        if (!exist) {
            initRenderer(obj, name, streamId);
            // The surface is recorded only when the user is known, so a call made before the
            // user's channel-add is not taken for a subscription and a retry subscribes.
            if (userTable.containsKey(name)) {
                addSubTable.put(name, obj);
            }
        }

        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", name);
        list.put("renderMode", 0);
        list.put("streamId", streamId);
        notifyHostinStat.notifyStat(310, 0, list);
        return 0;
    }

    /*
     * Add sub,when the parameters specify the interface, use this interface
     */
    public int addSub(final String name, final GPWebRtcRendererView view, String streamId) {
        GPLog.GPLOG(getClass(), "addSub start");
        if (!isHost && !userTable.containsKey(name)) {
            userTable.put(name, 0);
        }

        initRenderer(view, false, new initRendererCallback() {
            @Override
            public void callback() {
                if (userTable.containsKey(name)) {
                    int gid = userTable.get(name);
                    view.setRendererEvents(new RendererCommon.RendererEvents() {
                        private int videoWidth;
                        private int videoHeight;

                        @Override
                        public void onFirstFrameRendered() {
                            onFirstFrame(name, videoWidth, videoHeight, streamId);
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                            this.videoWidth = videoWidth;
                            this.videoHeight = videoHeight;
                        }
                    });
                    addSub(name, gid, view);
                }
            }
        }, false);
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", name);
        list.put("renderMode", 0);
        list.put("streamId", streamId);
        notifyHostinStat.notifyStat(310, 0, list);
        return 0;
    }

    /*
     * Add sub,when the parameters specify the interface, use this interface for external rendering
     */
    public void addSub(final String name, final QHExternalRenderCallback eventCallback) {
        GPLog.GPLOG(getClass(), "addSub start");
        if (!isHost && !userTable.containsKey(name)) {
            userTable.put(name, 0);
        }

        initRenderer(eventCallback, name);
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", name);
        list.put("renderMode", 0);
        list.put("streamId", name);
        notifyHostinStat.notifyStat(310, 0, list);
    }


    /*
     * Become bystander
     */
    public int beGuest() {
        GPLog.GPLOG(getClass(), "beGuest start");

        // ThreadUtils.invokeAtFrontUninterruptibly puts the task at the front of the handler
        // queue, ahead of tasks already waiting, and blocks the caller until it has run. The
        // method returns 0 whatever core_apply_guest returned.
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                int retval = core_apply_guest(handle_call);
                GPLog.GPLOG(getClass(), "beGuest end ret = " + retval);
            }
        });
        GPLog.GPLOG(getClass(), "beGuest wait ret");
        return 0;
    }

    /*
     * createSession
     */
    public int createSession(String channelName, String uid, int role) {
        GPLog.GPLOG(getClass(), "createSession start");
        // Role 0 means guest, and any other value means host.
        isHost = role != 0;
        this.channelName = channelName;
        this.myUid = uid;
        int ret = createSession();
        GPLog.GPLOG(getClass(), "createSession end");
        return ret;
    }

    /*
     * Delete sub
     */
    public int delSub(final String name) {
        // The Surface record is removed first, so a later addSub with the same Surface builds a
        // new renderer. The native calls here run on the caller's thread, not the handler thread,
        // and an unknown name still sends the 312 report.
        GPLog.GPLOG(getClass(), "delSub start");
        if (addSubTable.containsKey(name)) {
            addSubTable.remove(name);
        }
        if (subTable.containsKey(name)) {
            int handle_sub = subTable.get(name);
            // The subscription is stopped before it is deleted, and the map entry and renderer are
            // dropped only after both calls.
            core_sub_stop(handle_call, handle_sub);
            core_del_sub(handle_call, handle_sub);

            synchronized (subTable) {
                subTable.remove(name);
            }
            if (needReleaseView.containsKey(handle_sub)) {
                needReleaseView.get(handle_sub).release();
                needReleaseView.remove(handle_sub);
            }
        }
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", name);
        list.put("streamId", name);
        notifyHostinStat.notifyStat(312, 0, list);
        GPLog.GPLOG(getClass(), "delSub end");
        return 0;
    }

    public void endTime() {
        endTime = System.currentTimeMillis();
    }

    /*
     * JoinChannel
     */
    public int joinRoom() {
        GPLog.GPLOG(getClass(), "joinRoom start");
        initEncoder(new initEncoderCallback() {
            @Override
            public void callback() {
                ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                            @Override
                            public void run() {
                                publishLocalStream();
                            }
                        }
                );

            }
        });
        GPLog.GPLOG(getClass(), "joinRoom end");
        return 0;
    }

    public void leaveRoom() {
        GPLog.GPLOG(getClass(), "leaveRoom start");
        endTime();
        // startTime was restarted at join success, so this is the time spent in the channel, in
        // milliseconds.
        int elapsed = (int) (endTime - startTime);
        // State is fetched on the caller's thread before the teardown task runs, while the session
        // still exists.
        prepareRtcState();
        prepareRtcSimpleState();
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                // The guest quit and the publication stop and delete happen only while a session
                // handle is live. handle_pub is cleared so the mute calls stop acting on it.
                if (handle_call > 0) {
                    if (!isHost) {
                        guestLeaveRoom();
                    }
                    if (handle_pub > 0) {
                        core_pub_stop(handle_call, handle_pub);
                        core_del_pub(handle_call, handle_pub);
                        handle_pub = 0;
                    }
                }
                core_destroy_session(handle_call);
                GPLog.GPLOG(getClass(), "leaveRoom core_destroy_session");
                onLeaveRoomState();
                // With handle_call at 0, later frame, mute and subscription calls take their "no
                // session" branch.
                handle_call = 0;
                GPLog.GPLOG(getClass(), "leaveRoom end");
                // stopHeartBeat only lowers the flag, so the heartbeat thread may finish one more
                // pass after this point.
                stopHeartBeat();
                eventHandler.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(
                        elapsed,//totalDuration
                        (int) mRtcState.getBytesSent(),     //totalTxBytes
                        (int) mRtcState.getBytesRecv(),     //totalRxBytes
                        -1,                                 //txKBitrate
                        -1,                                 //rxKBitrate
                        -1,                                 //txAudioKBitrate
                        -1,                                 //rxAudioKBitrate
                        -1,                                 //txVideoKBitrate
                        -1,                                 //rxVideoKBitrate
                        -1,                                 //lastmileDelay
                        -1,                                 //txPacketLossRate
                        -1,                                 //rxPacketLossRate
                        -1.0,                               //cpuTotalUsage
                        -1.0,                               //cpuAppUsage
                        (int) mRtcSimpleState.getAverageFPS(),  //sendFrameRate
                        mRtcSimpleState.getState()
                ));
                onLeaveRoomState(elapsed);
            }
        });
    }

    /*
     * Mute all RemoteAudioStreams
     */
    public int muteAllRemoteAudioStreams(boolean mute) {
        // Returns 1 without a session and 0 otherwise, whatever the native calls return. The same
        // holds for muteAllRemoteVideoStreams.
        if (handle_call > 0) {
            Iterator<String> iterator = subTable.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                int handle_sub = subTable.get(name);
                core_turn_remote_audio(handle_call, handle_sub, mute ? 1 : 0);
            }
            return 0;
        } else {
            return 1;
        }
    }

    /*
     * Mute all RemoteVideoStreams
     */
    public int muteAllRemoteVideoStreams(boolean mute) {
        if (handle_call > 0) {
            Iterator<String> iterator = subTable.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                int handle_sub = subTable.get(name);
                core_turn_remote_video(handle_call, handle_sub, mute ? 1 : 0);
            }
            return 0;
        } else {
            return 1;
        }
    }

    /*
     * Mute the local audio stream
     */
    public int muteLocalAudioStream(boolean mute) {
        // Needs both a session and a publication. The 309 report is sent before the native call,
        // and the method returns that call's result.
        if (handle_call > 0 && handle_pub > 0) {
            HashMap<String, Object> list = new HashMap<>();
            list.put("channel", channelName);
            list.put("uid", myUid);
            list.put("muted", mute);
            list.put("type", "audio");
            notifyHostinStat.notifyStat(309, 0, list);

            return core_turn_local_audio(handle_call, handle_pub, mute ? 1 : 0);
        } else {
            return 1;
        }
    }

    /*
     * Mute the local video stream
     */
    public int muteLocalVideoStream(boolean mute) {
        if (handle_call > 0 && handle_pub > 0) {
            HashMap<String, Object> list = new HashMap<>();
            list.put("channel", channelName);
            list.put("uid", myUid);
            list.put("muted", mute);
            list.put("type", "video");
            notifyHostinStat.notifyStat(309, 0, list);
            return core_turn_local_video(handle_call, handle_pub, mute ? 1 : 0);
        } else {
            return 1;
        }
    }

    /*
     * Mute the specified RemoteAudioStream
     */
    public int muteRemoteAudioStream(String uid, boolean mute) {
        if (handle_call > 0) {
            // Concatenating with "" turns a null uid into the key "null".
            String name = "" + uid;
            if (subTable.containsKey(name)) {
                int handler_sub = subTable.get(name);
                return core_turn_remote_audio(handle_call, handler_sub, mute ? 1 : 0);
            } else {
                // With a session but no subscription for the uid, nothing is muted and the method
                // returns 0.
                return 0;
            }
        } else {
            return 1;
        }
    }

    /*
     * Mute the specified RemoteVideoStream
     */
    public int muteRemoteVideoStream(String uid, boolean mute) {
        if (handle_call > 0) {
            String name = "" + uid;
            if (subTable.containsKey(name)) {
                int handler_sub = subTable.get(name);
                return core_turn_remote_video(handle_call, handler_sub, mute ? 1 : 0);
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public void onAudioManagerChangeState(int state) {
        core_on_audio_manager_change_state(handle_call, state);
    }

    public void onFirstFrame(String uid, int width, int height, String streamId) {
        if (eventHandler != null) {
            // The last argument to the listener is fixed at 0, and the 311 report sends elapsed as
            // -1.
            eventHandler.onFirstRemoteVideoFrame(uid, width, height, 0);
        }

        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("uid", uid);
        list.put("width", width);
        list.put("height", height);
        list.put("elapsed", -1);
        list.put("streamId", streamId);
        notifyHostinStat.notifyStat(311, 0, list);
    }

    /*
     * Receive data that needs to be sent
     */
    public void onFrameData(final byte[] data, long ts, final int width, final int height) {
        // Blocks the caller until the handler thread has fed or dropped the frame. The native side
        // gets both the input size and the profile size.
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                    @Override
                    public void run() {
                        if (handle_call > 0 && canFeedFrame()) {
                            core_pub_on_frame(handle_call, data, width, height, videoProfile.getWidth(), videoProfile.getHeight());
                        }
                    }
                }
        );
    }

    /*
     * Receive texture that needs to be sent
     */
    public void onTextureFrame(final int textureID, final float[] matrix, long ts, final int oes, final int i420,
                               final int width, final int height, final int out_width, final int out_height, final int rotation) {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                    @Override
                    public void run() {
                        // Checking this before canFeedFrame means textures arriving before a join
                        // never advance lastTime or the carry.
                        if (!canTurnFrame.get()) {
                            return;
                        }
                        if (handle_call > 0 && canFeedFrame()) {
                            core_pub_on_texture(handle_call, textureID, matrix, ts, oes, i420,
                                    width, height, out_width, out_height, rotation);
                        }
                    }
                }
        );
    }

    /**
     * The lookup tables are cleared, the handler thread is quit and the audio state saved at
     * setContext is restored. Native handles, views and the heartbeat are left as they are.
     */
    public void release() {
        // Because the heartbeat copies subTable under its lock, subTable is cleared under the same
        // lock here.
        userTable.clear();
        synchronized (subTable) {
            subTable.clear();
        }
        stateTabel.clear();
        // After this the handler thread stops taking work, so release belongs after leaveRoom,
        // whose teardown runs on that thread.
        handlerThread.quit();
        GPWebrtcAudioManager.release();
    }

    /**
     * Must be set before createSession, which hands this context to the native session. The audio
     * manager is created on the UI thread and given this manager.
     */
    public void setContext(Context context) {
        this.context = context;
        GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPWebrtcAudioManager.getAudioManager(GPWebRtcManager.this.context, GPWebRtcManager.this);
            }
        });
    }

    public void setEventHandler(QHLiveCloudEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setStreamMode(int streamMode) {
        this.streamMode = streamMode;
    }

    public void setUserVideoCapture(boolean enable) {
        userVideoCapture = enable;
    }

    public void setUserVideoCaptureFrom(int videoCaptureFrom) {
        userVideoCaptureFrom = videoCaptureFrom;
    }

    /*
     * Set video configuration
     */
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = GPVideoProfile.getVideoProfile(profile, swapWidthAndHeight);
        if (videoProfile != null) {
            if (Logger.LOG_ENABLE) {
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn" + ", video width : " + videoProfile.getWidth() +
                        ", height: " + videoProfile.getHeight() + ", fps: " + videoProfile.getFps() + ",bitrate : " + videoProfile.getEncoderBitrate());
            }

        }
        return 0;
    }

    /**
     * Call before joining so the elapsed time in onJoinChannelSuccess measures the join. Worked
     * example: startTime at 1000 ms and publishing finishing at 1800 ms report 800.
     */
    public void startTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Runs on the handler thread and is reached only through joinRoom. On success, the UI task
     * starts the heartbeat, reports the join, restarts startTime and allows textures, in that
     * order. Any failure deletes what was added and reports error 3601 with code 3.
     */
    private void publishLocalStream() {
        if (needTryOnAddPub) {
            tryToAddAudioFrameCallback();
        }

        // A host always publishes with gid 1. A guest uses the gid from onChannelStart, which is 0
        // if none has arrived.
        int useGid = isHost ? 1 : gid;
        int useHwEncode;
        if (userVideoCapture) {
            if (userVideoCaptureFrom == 2) {
                useHwEncode = 1;
            } else {
                useHwEncode = 0;
            }
        } else {
            useHwEncode = GPWebrtcSettings.getInstance().getEnableHwEncodeH264() == 1 ? 1 : 0;
        }

        // A non-positive return means no publication was created.
        int ret =  core_add_pub(handle_call, videoProfile.getWidth(), videoProfile.getHeight(), videoProfile.getFps(),
                videoProfile.getEncoderBitrate(), 1, useGid, useHwEncode,
                GPWebrtcSettings.getInstance().getEnableAec(),
                GPWebrtcSettings.getInstance().getAecLevel(),
                GPWebrtcSettings.getInstance().getEnableCapAgc(),
                GPWebrtcSettings.getInstance().getCapAgcLevelDb(),
                GPWebrtcSettings.getInstance().getCapAgcGainDb(),
                GPWebrtcSettings.getInstance().getEnableCapAgcLimiter(),
                GPWebrtcSettings.getInstance().getEnableRenderAgc(),
                GPWebrtcSettings.getInstance().getRenderAgcLevelDb(),
                GPWebrtcSettings.getInstance().getRenderAgcGainDb(),
                GPWebrtcSettings.getInstance().getEnableRenderAgcLimiter(),
                GPWebrtcSettings.getInstance().getEnableNs(),
                GPWebrtcSettings.getInstance().getNsLevel(),
                GPWebrtcSettings.getInstance().getEnableHighPass(),
                GPWebrtcSettings.getInstance().getEnableVad());
        handle_pub = ret;
        if (handle_pub > 0) {
            int retval = core_pub_start(handle_call, handle_pub);
            // endTime is taken on the handler thread, but elapsed is computed later on the UI
            // thread from this value and the startTime set before the join.
            endTime();
            if (retval == 0) {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stateStartTime has to be set before the heartbeat starts, because its
                        // first pass computes the duration from it.
                        stateStartTime = System.currentTimeMillis();
                        startHeartBeat();
                        int elapsed = (int) (endTime - startTime);
                        eventHandler.onJoinChannelSuccess(channelName, myUid, elapsed);
                        onJoinChannelSuccessState(elapsed);
                        startTime();
                        canTurnFrame.set(true);
                        GPLog.GPLOG(getClass(), "joinRoom ok");

                    }
                });

            } else {
                GPLog.GPLOG(getClass(), "joinRoom ret error");
                // handle_pub is cleared after the delete, so leaveRoom and the mute calls do not
                // use the deleted handle.
                core_del_pub(handle_call, handle_pub);
                handle_pub = 0;
                onErrorCallback(3601, 3);
                onJoinChannelErrorState(3);

            }
        } else {
            GPLog.GPLOG(getClass(), "joinRoom handle_pub error");
            onErrorCallback(3601, 3);
            onJoinChannelErrorState(3);

        }
    }

    private void tryToAddAudioFrameCallback() {
        // The flag is cleared first and set again only when starting recording returns non-zero. A
        // null callback simply stops recording.
        needTryOnAddPub = false;
        if (audioFrameCallback != null) {
            int ret = core_start_record_audio(handle_call, audioFrameCallback);
            if (ret != 0) {
                needTryOnAddPub = true;
            }
        } else {
            core_stop_record_audio(handle_call);
        }
    }

    /**
     * Both this method and the Surface overload block the caller, the UI thread from initRenderer,
     * until the handler thread has subscribed. A positive native handle is started; if starting
     * fails the handle is deleted, and if it succeeds it goes into subTable and needReleaseView.
     * Always returns 0.
     */
    private int addSub(final String name, final int gid, final GPWebrtcOutSideExRenderer view) {
        GPLog.GPLOG(getClass(), "core_add_sub GPWebrtcOutSideExRenderer start gid = " + gid);

        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                    @Override
                    public void run() {
                        int retval =  core_add_sub(handle_call, view, gid, GPWebrtcSettings.getInstance().getEnableHwDecodeH264());
                        if (retval > 0) {
                            int ret = core_sub_start(handle_call, retval);
                            if (ret != 0) {
                                core_del_sub(handle_call, retval);
                            } else {
                                synchronized (subTable) {
                                    subTable.put(name, retval);
                                }
                                needReleaseView.put(retval, view);
                            }
                        }
                    }
                }
        );
        GPLog.GPLOG(getClass(), "core_add_sub end");
        return 0;
    }

    private int addSub(final String name, final int gid, final GPWebrtcExRendererView view) {
        GPLog.GPLOG(getClass(), "core_add_sub GPWebrtcExRendererView start gid = " + gid);
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                    @Override
                    public void run() {
                        int retval = core_add_sub(handle_call, view, gid, GPWebrtcSettings.getInstance().getEnableHwDecodeH264());
                        if (retval > 0) {
                            int ret = core_sub_start(handle_call, retval);
                            if (ret != 0) {
                                core_del_sub(handle_call, retval);
                            } else {
                                synchronized (subTable) {
                                    subTable.put(name, retval);
                                }
                                needReleaseView.put(retval, view);
                            }
                        }
                    }
                }
        );

        GPLog.GPLOG(getClass(), "core_add_sub end");
        return 0;
    }

    /**
     * Same steps as the overloads above, but the view is not put in needReleaseView.
     */
    private int addSub(String name, int gid, GPWebRtcRendererView view) {
        GPLog.GPLOG(getClass(), "core_add_sub GPWebRtcRendererView start gid = " + gid);

        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
                    @Override
                    public void run() {
                        int retval = core_add_sub(handle_call, view, gid, GPWebrtcSettings.getInstance().getEnableHwDecodeH264());
                        if (retval > 0) {
                            int ret = core_sub_start(handle_call, retval);
                            if (ret != 0) {
                                core_del_sub(handle_call, retval);
                            } else {
                                synchronized (subTable) {
                                    subTable.put(name, retval);
                                }
                            }
                        }
                    }
                }
        );
        GPLog.GPLOG(getClass(), "core_add_sub end");
        return 0;
    }

    private native int core_add_sub(int handle_call, SurfaceViewRenderer view, int gid, int hw);

    private native int core_add_sub(int handle_call, VideoRenderer.Callbacks view, int gid, int hw);

    private native int core_apply_guest(int handle_call);

    private native void core_on_audio_manager_change_state(int handle_call, int state);

    /**
     * The callback object passed here is the one whose methods the native engine invokes for
     * session events.
     */
    private native int core_create_session(Context ctx, int max_bitrate, String sid, String sn, int set_role, GPWebrtcEventCallback c);

    private native void core_quit_guest(int handle_call);

    private native int core_destroy_session(int handle_call);

    private native void core_del_pub(int handle_call, int handle_pub);

    private native int core_del_sub(int handle_call, int handle_sub);

    private native int core_pub_create_hwcodec(int handle_call, EglBase.Context shared_context);

    private native int core_pub_create_surface_helper(int handle_call, EglBase.Context shared_context);

    private native int core_pub_start(int handle_call, int handle_pub);

    private native int core_pub_stop(int handle_call, int handle_pub);

    /**
     * JNI passes these values by position, so the argument order in publishLocalStream must follow
     * this parameter list exactly.
     */
    private native int core_add_pub(int handle_call, int width, int height, int fps, int bitrate, int resolution, int usergid,
                                    int enabel_hwcodec, int enable_aec, int aec_level, int enable_capagc, int cap_level,
                                    int cap_gain, int enable_capagc_limit, int enable_render_agc, int render_level,
                                    int render_gain, int enable_render_agc_limit, int enable_ns, int ns_level,
                                    int enable_high_pass_filter, int enable_vad);

    private native int core_session_connect(int handle_call);

    private native void core_pub_on_frame(int handle_call, byte[] data, int width, int height, int out_width, int out_height);

    private native int core_start_record_audio(int handle_call, QHHostinAudioFrameCallback audioFrameCallback);

    private native int core_stop_record_audio(int handle_call);

    private native int core_sub_start(int handle_call, int handle_sub);

    private native int core_sub_stop(int handle_call, int handle_sub);

    private native int core_get_recv_state(int handle_call, int handle_sub, GPAudioReceiveState audio, GPVideoReceiveState video);

    private native int core_get_rtc_state(int handle_call, GPRtcState state);

    private native int core_get_rtc_simple_state(int handle_call, GPRtcSimpleState simple);

    private native int core_get_send_state(int handle_call, GPAudioSendState audio, GPVideoSendState video);

    private native int core_turn_local_audio(int handle_call, int handle_pub, int mute);

    private native int core_turn_local_video(int handle_call, int handle_pub, int pause);

    private native int core_turn_remote_audio(int handle_call, int handle_sub, int pause);

    private native int core_turn_remote_video(int handle_call, int handle_sub, int pause);

    private native int core_pub_on_texture(int handle_call, int textureID, float[] textureMatrix, long ts, int oes, int i420, int width,
                                           int height, int out_width, int out_height, int rotation);

    /**
     * The flag check keeps a second call from starting a second thread. The last-run times are not
     * reset here, so after a rejoin each interval continues from the previous session's
     * timestamps.
     */
    private void startHeartBeat() {
        if (!heartBeating) {
            heartBeating = true;
            heartBeatThread = new ShadowThread(new Runnable() {
                @Override
                public void run() {
                    // heartBeating is volatile, so stopHeartBeat's write is seen by this thread at
                    // its next check.
                    while (heartBeating) {
                        try {
                            // A zero timestamp means the report has never run, so the first pass
                            // reports straight away. After that it reports once 3 seconds have
                            // passed.
                            if (lastHeartBeatTime2 == 0 || System.currentTimeMillis() - lastHeartBeatTime2 >= 3 * 1000) {
                                onVideoStatsCallback();
                                lastHeartBeatTime2 = System.currentTimeMillis();
                            }

                            if (lastHeartBeatTime == 0 || System.currentTimeMillis() - lastHeartBeatTime >= 3 * 1000) {
                                onRtcStatsCallback();
                                lastHeartBeatTime = System.currentTimeMillis();
                            }
                            // Uses a strict greater-than, unlike the 3-second checks, so this
                            // report needs more than 60 seconds since the last one.
                            if (lastHeartDotTime == 0 || System.currentTimeMillis() - lastHeartDotTime > 60 * 1000) {
                                selfHeartBeatDot();
                                onRemoteHeartBeatState();
                                lastHeartDotTime = System.currentTimeMillis();
                            }
                            // The 1 ms sleep keeps the polling loop from spinning. Only
                            // InterruptedException is caught; any other exception ends the loop
                            // and the thread.
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "\u200bcom.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcManager");
            heartBeatThread.setName(ShadowThread.makeThreadName("GPWebrtcHeartbeat", "\u200bcom.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcManager"));
            Thread thread = heartBeatThread;
            ShadowThread.setThreadName(thread, "\u200bcom.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcManager");
            thread.start();
        }
    }

    /**
     * The thread is neither interrupted nor joined. It exits at its next flag check.
     */
    private void stopHeartBeat() {
        if (heartBeating) {
            heartBeating = false;
            heartBeatThread = null;
        }
    }

    /**
     * No refresh of its own. It reads mRtcState and mVideoSendState as the stats callbacks last
     * filled them, and on the first pass both of those have run just before it.
     */
    private void selfHeartBeatDot() {
        long totalDuration = (System.currentTimeMillis() - stateStartTime) / 1000;
        HashMap<String, Object> list = new HashMap<>();
        list.put("channel", channelName);
        list.put("totalDuration", totalDuration);
        list.put("txBytes", mRtcState.getBytesSent());
        list.put("rxBytes", mRtcState.getBytesRecv());
        list.put("txKBitRate", -1);
        list.put("rxKBitRate", -1);
        list.put("txAudioKBitRate", -1);
        list.put("rxAudioKBitRate", -1);
        list.put("txVideoKBitRate", -1);
        list.put("rxVideoKBitRate", -1);
        list.put("cpuTotalUsage", -1);
        list.put("cpuAppUsage", -1);
        list.put("sentBitrate", mVideoSendState.getMediaBitrateBps());
        list.put("sentFrameRate", mVideoSendState.getEncodeFrameRate());

        list.put("txQuality", -1);
        list.put("rxQuality", -1);
        list.put("streamId", myUid);

        notifyHostinStat.notifyStat(303, 0, list);
    }

    public void updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] regions) {
    }

    public void setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig config) {
    }

    public void setUseHw(boolean enable) {
    }

    /**
     * Resolved in the libraries loaded by the static block.
     */
    private static native String get_version();
}
