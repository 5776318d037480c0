/*
 * Adds advanced live-push controls on top of QHVCLiveKit as a lazily created shared instance:
 * scheduling with a session id, transport statistics, feeding externally encoded audio and video,
 * pausing and resuming encoders, and face-effect and beauty settings on the camera renderer.
 * setUseSchedule stores the token, user data and schedule callback that startSchedule later reads.
 * prepare and setStateCallback both install one recorder callback built from the state callback
 * and the schedule callback, so whichever runs last wins. Renderer changes are queued onto the
 * GLSurfaceView thread rather than applied on the caller's thread. release clears the shared
 * instance so the next getInstance builds a fresh one.
 */
package com.qihoo.livecloud.livekit.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.LiveCloudSchedule;
import com.qihoo.livecloud.hc.HCCameraSurfaceRenderer;
import com.qihoo.livecloud.hc.HCTextureMovieEncoder;
import com.qihoo.livecloud.recorder.callback.RecordEncodeDataCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Random;

/**
 * description:一些高级功能API在这个类里面
 */

public class QHVCLiveKitAdvanced extends QHVCLiveKit {

    /**
     * Log tag shared by every message in this class.
     */
    private static String TAG = "QHVCLiveKitAdvanced";

    /**
     * Shared instance handed out by both getInstance overloads; set back to null in release.
     */
    private static QHVCLiveKitAdvanced mInstance;
    /**
     * Schedule callback stored by setUseSchedule and combined with the state callback each time a
     * recorder callback is built.
     */
    private QHVCScheduleCallBack mScheduleCallBack;
    /**
     * Extra user data passed to every schedule prepare call; stays null unless the three-argument
     * setUseSchedule is used.
     */
    private String userData;

    /**
     * Gate for the four ratio setters: while false they return before touching the renderer.
     * Toggled by closeBeauty and openBeauty.
     */
    private boolean openBeauty = true;

    //getTransport 需要返回的参数
    private HashMap<String, String> transportInfo = new HashMap<String, String>();

    /**
     * Used by the one-argument getInstance; the superclass decides the hardware-coding default.
     */
    private QHVCLiveKitAdvanced(Context context) {
        super(context);
    }

    public QHVCLiveKitAdvanced(Context context, boolean isSupportHardwareCoding) {
        super(context, isSupportHardwareCoding);
    }


    /**
     * Double-checked creation under the class lock. Once an instance exists, the context argument
     * is ignored, and so is the hardware flag of the other overload.
     */
    public static QHVCLiveKitAdvanced getInstance(Context context) {
        if (mInstance == null) {
            synchronized (QHVCLiveKitAdvanced.class) {
                if (mInstance == null) {
                    RecorderLogger.i(TAG,"LiveCloud-----advance:getInstance()----------");
                    mInstance = new QHVCLiveKitAdvanced(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Same as the one-argument overload, but the hardware-coding flag only takes effect if this
     * call creates the instance.
     */
    public static QHVCLiveKitAdvanced getInstance(Context context, boolean isSupportHardwareCoding) {
        if (mInstance == null) {
            synchronized (QHVCLiveKitAdvanced.class) {
                if (mInstance == null) {
                    RecorderLogger.i(TAG,"LiveCloud-----advance:getInstance()----------");
                    mInstance = new QHVCLiveKitAdvanced(context, isSupportHardwareCoding);
                }
            }
        }
        return mInstance;
    }

    /**
     * Passes the reason straight to the recorder; does nothing when no recorder exists.
     */
    public void stop(final int reason) {
        RecorderLogger.i(TAG,"LiveCloud-----advance:stop()----------");
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(reason);
        }
    }

    /**
     * Same as stop(reason), but also forwards whether the stop is a switch to host-in mode.
     */
    public void stop(final int reason,boolean isSwithToHostin) {
        RecorderLogger.i(TAG,"LiveCloud-----advance:stop()----------reason："+reason+"***isSwithToHostin："+isSwithToHostin);
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(reason,isSwithToHostin);
        }
    }

    /**
     * 销毁调度并结束统计会话
     */
    public void releaseSchedule() {
        // The sid comes from the shared config, which startSchedule may have replaced with a
        // freshly generated one.
        String sid = getConfig().getSid();
        // With an empty or null sid nothing is destroyed and only the log line runs. Otherwise the
        // schedule is torn down first, then the stats session is stopped and destroyed, in that
        // order.
        if (!TextUtils.isEmpty(sid)) {
            Schedule.scheduleDestroy(sid);
            Stats.sessionStop(sid);
            Stats.sessionDestroy(sid);
        }
        RecorderLogger.i(TAG,"LiveCloud-----advance:releaseShedule()----------"+"sid："+sid);
    }

    public QHVCMediaSettings getQHVCMediaSettings() {
        return mQHVCMediaSettings;
    }

    /**
     * Only replaces the inherited field; whether it affects a running recorder depends on when the
     * superclass reads it.
     */
    public void setMediaSettings(QHVCMediaSettings mQHVCMediaSettings) {
        this.mQHVCMediaSettings = mQHVCMediaSettings;
        RecorderLogger.i(TAG,"LiveCloud-----advance:setMediaSettings()----------");
    }

    public QHVCPublishSettings getLCRPublishSettings() {
        return mQHVCPublishSettings;
    }

    public void setPublishSettings(QHVCPublishSettings mQHVCPublishSettings) {
        this.mQHVCPublishSettings = mQHVCPublishSettings;
        RecorderLogger.i(TAG,"LiveCloud-----advance:setPublishSettings()----------");
    }

    /**
     * 是否测试推流地址
     */
    public void setTestScheduleUrl(String testScheduleUrl) {
        // Passed as the first argument to each newSchedulePrepare call, so it must be set before
        // startSchedule.
        this.testScheduleUrl = testScheduleUrl;
        RecorderLogger.i(TAG,"LiveCloud-----advance:setTestScheduleUrl()----------"+"testScheduleUrl："+testScheduleUrl);
    }

    /**
     * 设置用户UTOKEN
     */
    public void setUseSchedule(String utoken, QHVCScheduleCallBack mScheduleCallBack) {
        // The token and callback are only stored here; scheduling starts with startSchedule.
        this.utoken = utoken;
        this.mScheduleCallBack = mScheduleCallBack;
        RecorderLogger.i(TAG,"LiveCloud-----advance:setUseSchedule()----------utoken："+this.utoken);
    }

    /**
     * 设置用户UTOKEN
     */
    public void setUseSchedule(String utoken, String userData, QHVCScheduleCallBack mScheduleCallBack) {
        // Like the two-argument overload, but also stores userData, which startSchedule forwards
        // to the prepare call.
        this.utoken = utoken;
        this.mScheduleCallBack = mScheduleCallBack;
        this.userData = userData;
        RecorderLogger.i(TAG,"LiveCloud-----advance:setUseSchedule()----------utoken："+this.utoken);
        HashMap<String, String> trackMap = new HashMap<>();

    }

    /**
     * 底层透传h264开关
     */
    public void setTransH264(int trans264Switch) {
        RecorderLogger.i(TAG,"LiveCloud-----advance:setTransH264()----------"+"sessionID:"+getConfig().getSid()+",trans264Switch:"+trans264Switch);
        // Uses the current sid as-is, so this should follow any sid change made by startSchedule
        // if it is meant for the new session.
        Stats.setTrans264(getConfig().getSid(), trans264Switch);
    }

    /**
     * 以h264编码类型开始调度
     */
    public void startSchedule() {
        RecorderLogger.i(TAG,"LiveCloud-----advance:startSchedule()----------");
        // Plain h264 is the default encode type; other types go through the one-argument overload.
        startSchedule("h264");
    }

    /**
     * 开始调度，返回-2时换一个新的sid重试一次
     */
    public void startSchedule(String encodeType) {
        RecorderLogger.i(TAG,"LiveCloud-----advance:startSchedule()----------encodeType: "+encodeType);
        // The callback passed in has no state callback, only the schedule callback, so only
        // schedule events are wired for this call.
        int result = LiveCloudSchedule.newSchedulePrepare(testScheduleUrl, utoken, encodeType, userData, getConfig(), initRecorderCallBack(null, mScheduleCallBack));
        RecorderLogger.i(TAG,"LiveCloud-----advance:startSchedule()----------resut"+result);
	    
	    // On -2 from the first prepare, a fresh sid (MD5 of current millis plus a random int) is
	    // stored in both mStateSessionId and the config, and prepare is tried once more with the
	    // same arguments; the retry's result then stands as the prepare result.
	    if (result == -2) {
            mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
            getConfig().setSid(mStateSessionId);
            int retryResult = LiveCloudSchedule.newSchedulePrepare(testScheduleUrl, utoken, encodeType, userData, getConfig(), initRecorderCallBack(null, mScheduleCallBack));
            RecorderLogger.i(TAG,"LiveCloud-----advance:startSchedule()----------resut2"+retryResult);
            result = retryResult;
        }

        // The callback is told -1 when prepare still returns -2 after the retry; other results
        // raise no callback here.
        if (mScheduleCallBack != null) {
            if (result == -2) {
                RecorderLogger.e(TAG,"LiveCloud---------scheduleCallback resut : " + result);
                mScheduleCallBack.scheduleCallback(-1, 0, "", "", "");
            }
        }
        // Set whatever the prepare result was, including the failure case that raised the -1
        // callback.
        isUseSchedule = true;
    }

    /**
     * 获取底层一些传输的状态信息
     * 这里返回HashMap 是因为除了Media 还有其他的一些传输信息
     */
    @Deprecated
    public HashMap<String, String> getTansportInfo() {
        // The same map object is cleared and refilled on each call, so a caller holding an earlier
        // result sees it change. With no recorder, an empty map is returned.
        transportInfo.clear();
        if (mLiveCloudRecorder != null) {
            int speed = mLiveCloudRecorder.getUploadSpeed(1);           //发送速度
            int fpsSpeed = mLiveCloudRecorder.getFpsSpeed();            //FPS速度
            int status = mLiveCloudRecorder.getLivePushStatus();        //推送的状态
            transportInfo.put("speed", speed + "");
            transportInfo.put("fpsSpeed", fpsSpeed + "");
            // Upload speed times 8, e.g. 250 becomes "2000", which suggests a bytes-to-bits
            // conversion, though the unit is not shown here.
            transportInfo.put("codeSpeed", speed * 8 + "");
            transportInfo.put("pushstatus", status + "");

            MediaTransportInfo mediaTransportInfo = mLiveCloudRecorder.getMediaTransportInfo();
            if (mediaTransportInfo != null) {
                RecorderLogger.i(TAG,"LiveCloud-----getTansportInfo()   : " + mediaTransportInfo.toString());
                // Sum of dropped I, B and P frames as a string, e.g. 1 + 0 + 3 gives "4". This key
                // and storeLength are absent when no transport info is available.
                String receptionDroppedFps = mediaTransportInfo.getVideo_Iframes_dropped()
                        + mediaTransportInfo.getVideo_Bframes_dropped()
                        + mediaTransportInfo.getVideo_Pframes_dropped() + "";
                transportInfo.put("dropFps", receptionDroppedFps);
                transportInfo.put("storeLength", mediaTransportInfo.getQueue_length() + "");
            }

            RecorderLogger.i(TAG,"LiveCloud-----getTansportInfo()  status: " + status + ", queue_length: " + (mediaTransportInfo != null ? mediaTransportInfo.getQueue_length() : "null"));
            // Queried even when media transport info is null, so packetLossRate is present
            // whenever a recorder exists.
            int packetLossRate = mLiveCloudRecorder.getPacketLossRate(); //获取丢包率
            transportInfo.put("packetLossRate", packetLossRate + "");
        }
        return transportInfo;
    }

    public MediaTransportInfo getMediaTransportInfo() {
        // Returns null when no recorder exists, so callers must handle both cases.
        if (mLiveCloudRecorder != null) {
            return mLiveCloudRecorder.getMediaTransportInfo();
        }
        return null;
    }

    public void setHardEncodeSize(int hardEncodeSizeWidth, int hardEncodeSizeHeight) {
        RecorderLogger.i(TAG,"LiveCloud--------QHV CLiveKit-----setHardEncodeSize()----width:" + hardEncodeSizeWidth + ", height: " + hardEncodeSizeHeight);
        // Only stored on the inherited fields; the encoder reads them elsewhere.
        this.hardEncodeSizeWidth = hardEncodeSizeWidth;
        this.hardEncodeSizeHeight = hardEncodeSizeHeight;
    }

    /**
     * 设置编码的回调
     * 画面和声音都在这里回调
     */
    public void setEncodeDataCallBack(final QHVCEncodeDataCallBack dataCallBack) {
        // A null callback is ignored rather than clearing one already installed.
        if (dataCallBack == null) {
            return;
        }

        // When called before a recorder exists, the callback is neither stored nor installed, so
        // it has to be set again later.
        if (mLiveCloudRecorder != null) {
            // Adapter that forwards every recorder encode event, audio and video alike, unchanged
            // to the public callback type.
            RecordEncodeDataCallBack encDataCallBack = new RecordEncodeDataCallBack() {
                @Override
                public void onEncodeData(byte[] bytes, int i, long l, Constant.DataType dataType, Constant.VideoFrameType videoFrameType) {
                    dataCallBack.onEncodeData(bytes, i, l, dataType, videoFrameType);
                }
            };
            mLiveCloudRecorder.setEncodeDataCallBack(encDataCallBack);
        }
    }

    /**
     * 将推送出去的语音暂停
     */
    public void stopAudioEncode() {
        if (mLiveCloudRecorder != null) {
            // Only audio recording is paused; resuming also restarts audio transport, so the two
            // calls are not exact mirrors.
            mLiveCloudRecorder.pauseAudioRecord();
        }
    }

    /**
     * 将推送出去的语音重新开启
     */
    public void startAudioEncode() {
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.resumeAudioRecord();
            mLiveCloudRecorder.resumeAudioTransport();
        }
    }

    /**
     * 将推送出去的视频重新开启
     */
    public void startVideoEncode() {
        // Both the camera renderer and the texture encoder are restarted when present; either may
        // be missing, and then only the other is touched.
        if (mHCCameraSurfaceRenderer != null) {
            mHCCameraSurfaceRenderer.startEncode();
        }

        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.resumeEncoder();
        }
    }

    /**
     * 可以设置一个surfaceTexture远程编码
     */
    public void setSharedSurfaceTexture(SurfaceTexture surfaceTexture) {
        RecorderLogger.i(TAG,"LiveCloud-----setSharedSurfaceTexture()----------");
        // A null texture is logged as an error and nothing changes. A non-null texture is dropped
        // silently when no camera renderer exists.
        if (surfaceTexture != null) {
            if (mHCCameraSurfaceRenderer != null) {
                mHCCameraSurfaceRenderer.setSharedSurfaceTexture(surfaceTexture);
            }
        } else {
            RecorderLogger.e(TAG,"LiveCloud-----setSharedSurfaceTexture failed, surfaceTexture is null!");
        }
    }

    /**
     * 传入已编码的数据，type 0 为音频，1 为视频
     */
    public void transportEncode(final byte[] data, final int type, long timestamp) {
        // Type 0 is audio and 1 is video; any other type is dropped silently. data must be
        // non-null because its full length is used as the size.
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(data, data.length, timestamp);
            } else if (type == 1) {
                mLiveCloudRecorder.videoInput(data, data.length, timestamp);
            }
        }
    }

    public void transportOriginaEncode(byte[] spsPPS,int spsPPSSize,
                                       byte[] extendData, int extenddataSize,
                                       final byte[] data,final int dataSize,
                                       final int type, long timestamp) {

    }

    /**
     * Like the overload above, but sends only the first data_size bytes, so a reused larger buffer
     * can be passed.
     */
    public void transportEncode(final byte[] data, final int data_size, final int type, long timestamp) {
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(data, data_size, timestamp);
            } else if (type == 1) {
                mLiveCloudRecorder.videoInput(data, data_size, timestamp);
            }
        }
    }

    /**
     * 视频编码回来的数据
     * 上层二次编码
     * SPS 、PPS 信息
     * 通过通道 送出去。
     * video 重新拼接起来
     */
    public void transportEncodeWithExtenddata(final byte[] data, final int data_size,final String extenddata, final int type,final long timestamp) {
        // Audio ignores extenddata. For video, a null or empty extenddata picks the plain input;
        // otherwise the string is attached to the frame.
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(data, data_size, timestamp);
            } else if (type == 1) {
                if(TextUtils.isEmpty(extenddata)){
                    mLiveCloudRecorder.videoInput(data, data_size, timestamp);
                }else {
                    mLiveCloudRecorder.videoInput(data, data_size, timestamp, extenddata,null);
                }
            }
        }
    }

    /**
     * For video, extra bytes are attached only when the array is non-null and its size is
     * positive; otherwise the frame goes out plain. Audio never carries extra data.
     */
    public void transportEncodeWithExtenddata2(final byte[] data, final int data_size,final byte[] extenddata, final int extenddata_size, final int type,final long timestamp) {
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(data, data_size, timestamp);
            } else if (type == 1) {
                if(extenddata != null && extenddata_size > 0){
                    mLiveCloudRecorder.videoInput(data, data_size, timestamp, extenddata,extenddata_size,null);
                }else{
                    mLiveCloudRecorder.videoInput(data, data_size, timestamp);
                }
            }
        }
    }


    /**
     * 更新动态信息
     */
    public void updateAvccExtraData(final byte[] inData, final int inData_size) {
        // inData must be non-null when a recorder exists, because its length is read for the log
        // before the update.
        if (mLiveCloudRecorder != null) {
            RecorderLogger.i(TAG,"LiveCloud-----updateAvccExtraData()----------inData："+inData.length);
            mLiveCloudRecorder.updateAvccExtraData(inData, inData_size);
        }
    }


    /**
     * 切换前后台调用
     */
    public void userBackground() {
        RecorderLogger.i(TAG,"LiveCloud-----advance:userBackground()----------");
        // Reports the state change against the current sid in the stats session.
        Stats.userBackground(getConfig().getSid());
    }

    public void userForeground() {
        RecorderLogger.i(TAG,"LiveCloud-----advance:userForeground()----------");
        Stats.userForeground(getConfig().getSid());
    }

    /**
     * The effect path and show count are copied into final locals so the queued GL task can
     * capture them.
     */
    public void showFaceU(String filePath, final int yuanSu, QHVCFaceUCallBack back) {
        final String sourcePath = filePath;
        final int showTimes = yuanSu;

        RecorderLogger.i(TAG,"LiveCloud-----showFaceU():setFaceu sourcePath:" + "  " + sourcePath + "----showTimes:" + showTimes);
        if (mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            // Queued on the GL thread so the renderer changes its effect there instead of on the
            // caller's thread.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.changeFaceUIDByPath(sourcePath, showTimes);
                }
            });
        }
        // Drawing of effects is switched on even when no GL view or renderer exists.
        m_draw_eff.setUseEff(true);

        if (mTextureMovieEncoder != null) {
            // The texture encoder gets the same effect path so the encoded stream matches the
            // preview.
            mTextureMovieEncoder.upFaceUByPath(sourcePath);
        }
    }

    public void stopFaceU() {
        RecorderLogger.i(TAG,"LiveCloud-----stopFaceU()");
        // Only turns off effect drawing; the effect chosen in showFaceU stays set on the renderer
        // and the encoder.
        m_draw_eff.setUseEff(false);
    }


    public void setBigEyeRatio(final float value) {
        RecorderLogger.i(TAG,"LiveCloud-----setBigEyeRatio():value:" + value);

        // Ignored unless encode method 1 is active and beauty is open; the same gate guards the
        // white, beauty and sharp-face setters.
        if (mEncodeMethod != 1 || !openBeauty) {
            return;
        }

        if (mHCCameraSurfaceRenderer != null && mGlSurfaceView != null) {
            // Values outside 0.1 to 1.0 become 0.0: 0.05 and 1.2 both become 0.0, while 0.5 passes
            // through. The same mapping is used by the three other ratio setters.
            final float finalValue = value < 0.1f || value > 1.0f ? 0.0f : value;
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setBigEyeIndex(finalValue);
                }
            });
        }
    }

    public void setBeautyRatio(final float value) {
        RecorderLogger.i(TAG,"LiveCloud-----setBeautyRatio():value:" + value);

        if (mEncodeMethod != 1 || !openBeauty) {
            return;
        }

        if (mHCCameraSurfaceRenderer != null && mGlSurfaceView != null) {
            // Same gating and clamping as setBigEyeRatio, applied to the beauty index.
            final float finalValue = value < 0.1f || value > 1.0f ? 0.0f : value;
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setMeiyanIndex(finalValue);
                }
            });
        }
    }

    public void setWhiteRatio(final float value) {
        RecorderLogger.i(TAG,"LiveCloud-----setWhiteRatio():value:" + value);

        if (mEncodeMethod != 1 || !openBeauty) {
            return;
        }

        if (mHCCameraSurfaceRenderer != null && mGlSurfaceView != null) {
            // Same gating and clamping as setBigEyeRatio, applied to the whitening index.
            final float finalValue = value < 0.1f || value > 1.0f ? 0.0f : value;
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setWhiteIndex(finalValue);
                }
            });
        }
    }


    public void setSharpFaceRatio(final float value) {
        RecorderLogger.i(TAG,"LiveCloud-----setSharpFaceRatio():value:" + value);

        if (mEncodeMethod != 1 || !openBeauty) {
            return;
        }

        if (mHCCameraSurfaceRenderer != null && mGlSurfaceView != null) {
            // Same gating and clamping as setBigEyeRatio, applied to the sharp-face index.
            final float finalValue = value < 0.1f || value > 1.0f ? 0.0f : value;
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setSharpFaceIndex(finalValue);
                }
            });
        }
    }

    public void closeBeauty() {
        RecorderLogger.i(TAG,"LiveCloud-----closeBeauty():");
        // Blocks later ratio calls and turns off face-point use; ratios already sent to the
        // renderer are not changed here.
        openBeauty = false;
        m_draw_eff.setUseFacePoint(false);
    }

    public void openBeauty() {
        RecorderLogger.i(TAG,"LiveCloud-----openBeauty():");
        // Allows ratio calls again and turns face-point use back on; earlier rejected values are
        // not replayed.
        openBeauty = true;
        m_draw_eff.setUseFacePoint(true);
    }

    public boolean isSupportFaceU() {
        // True only when hardware coding is supported and the FaceU setting is nonzero.
        return isSupportHardwareCoding() && GPWebrtcSettings.getInstance().getEnableFaceU() != 0;
    }

    public boolean isSupportBeauty() {
        return isSupportHardwareCoding() && GPWebrtcSettings.getInstance().getEnableBeauty() != 0;
    }

    @Override
    public int prepare() {
        RecorderLogger.i(TAG,"LiveCloud-----advance:prepare()----------");
        // Set before super.prepare so the base preparation can see that the advanced kit is in
        // use.
        isAdvance = true;
        int result = super.prepare();
        // Replaces any callback set during base preparation with one that also carries the
        // schedule callback. This call has no null check, so super.prepare is expected to leave a
        // recorder in place.
        mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, mScheduleCallBack));
        return result;
    }

    @Override
    public void setStateCallback(QHVCRecorderCallBack stateCallback) {
        RecorderLogger.i(TAG,"LiveCloud--------QHVCLiveKit-----setStateCallback()");
        // Kept so that a later prepare rebuilds the recorder callback with it; it is applied now
        // only if a recorder already exists.
        mQHVCRecorderCallBack = stateCallback;
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.setCallBack(initRecorderCallBack(stateCallback, mScheduleCallBack));
        }
    }

    /**
     * 发送用户信息，这个可以一直传，但是长度有限制，不能超过4K
     */
    public void sendUserData(byte[] userData, boolean bAdd_flv_tag) {
        // Data of 4096 bytes or more is dropped with no error, as is any data sent with no
        // recorder; userData must be non-null.
        if (mLiveCloudRecorder != null && userData.length < 4 * 1024) {
            mLiveCloudRecorder.sendUserData(userData, bAdd_flv_tag);
        }
    }

    @Override
    public void release() {
        // The base release runs first, then the shared instance and schedule callback are cleared,
        // so the next getInstance builds a new object.
        super.release();
        RecorderLogger.i(TAG,"LiveCloud-----advance:release()----------");
        mInstance = null;
        mScheduleCallBack = null;
    }

}
