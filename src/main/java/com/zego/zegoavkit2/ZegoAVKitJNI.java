/*
 * Bridges Java and the native "zegoavkit" library. A static initializer loads the library when the
 * class loads, and ensureSoLoaded gives a second chance to load it from an ABI-specific location
 * or a named file through SoLoadUtil. getInstance hands out one lazily created instance. Java
 * calls go straight to the native methods. Native code calls back into the instance methods in the
 * callback area, each of which forwards to the ZegoLiveCallback_jni set by
 * setZegoLiveCallback_jni, and drops the event or returns a default when no listener is set. A few
 * callbacks reshape their arguments on the way, packing stream URL arrays into maps or pairing key
 * and value arrays.
 */
package com.zego.zegoavkit2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.utils.SoLoadUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The class has no explicit constructor, so its implicit one is package-private like the class.
 * Callers share one instance through getInstance, and native callbacks are delivered to whichever
 * instance the native side holds.
 */
class ZegoAVKitJNI {



    /**
     * Receives every forwarded native event. It is null until setZegoLiveCallback_jni is called,
     * and each callback method checks it for null before using it.
     */
    private ZegoLiveCallback_jni mZegoLiveCallback_jni;

    /**
     * Volatile, so a successful load recorded by the static initializer or by ensureSoLoaded on
     * one thread is seen by later callers on other threads. It stays false until some load route
     * succeeds.
     */
    private static volatile boolean hasInitSuccess = false;
    static {
        // A load failure here is only logged and never rethrown, so the class still initializes
        // and ensureSoLoaded can retry with a context-specific path.
        try {
            System.loadLibrary("zegoavkit");
            hasInitSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            hasInitSuccess = false;
            Log.e("Java_ZegoAVKit", "load zegoavkit native library failed", e);
        }
    }

    // Returns 0 if already loaded, 1 for the ABI-specific library, 2 for the fallback file, -2 on failure.
    static int ensureSoLoaded(Context context, String targetABI) {
        // The ABI-specific attempt runs only when nothing is loaded yet and targetABI is
        // non-empty. Both catch blocks swallow errors so the fallback file can still be tried. For
        // example, if loadSpecialLibrary returns false, control falls to the second block; if
        // loadSoFile then returns true, the result is 2.
        if(!hasInitSuccess){
            if(!TextUtils.isEmpty(targetABI)){
                try {
                    hasInitSuccess = SoLoadUtil.loadSpecialLibrary(targetABI, context);
                    if(hasInitSuccess){
                        return 1;
                    }
                } catch (UnsatisfiedLinkError e) {
                    // Logged and ignored, so the failure leads to the fallback attempt rather than
                    // a return.
                    Log.e("Java_ZegoAVKit", String.format("load %s failed", targetABI), e);
                } catch (Exception e) {
                    Log.e("Java_ZegoAVKit", String.format("load %s failed", targetABI), e);
                }
            }
        }

        // Reached either with the library already loaded, which skips to return 0, or after the
        // ABI attempt was skipped or failed.
        if(!hasInitSuccess){
            try {
                hasInitSuccess = SoLoadUtil.loadSoFile("libzegoavkit.so", context);
                if(hasInitSuccess){
                    return 2;
                }
            } catch (UnsatisfiedLinkError e) {
                Log.e("Java_ZegoAVKit", "load libzegoavkit.so failed", e);
            }
            // The result is -2 whether loadSoFile returned false or threw UnsatisfiedLinkError.
            // Other exception types from loadSoFile are not caught in this block and propagate to
            // the caller.
            return -2;
        }
        return 0;
    }

    /**
     * Lazily created shared instance, assigned only inside getInstance.
     */
    private static ZegoAVKitJNI sInstance;

    public static ZegoAVKitJNI getInstance() {

        // Double-checked creation. The outer check avoids taking the lock once the instance
        // exists. The inner check, made under the class lock, stops two threads that both saw null
        // from each creating an instance.
        if (sInstance == null) {

            synchronized (ZegoAVKitJNI.class) {
                if (sInstance == null) {
                    sInstance = new ZegoAVKitJNI();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces any earlier listener. Passing null silences every forwarded event, and the
     * callbacks that return data fall back to their defaults: the unchanged audio frame, -1, or
     * null.
     */
    public void setZegoLiveCallback_jni(ZegoLiveCallback_jni callback) {
        this.mZegoLiveCallback_jni = callback;
    }


    /*
    *SDK 相关接口
    * */
    public native boolean initAVKit(int appId, byte []signKey, Context context, ClassLoader clsLoader);

    /**
     * Every native method declared below is bound to the loaded library. If neither the static
     * initializer nor ensureSoLoaded succeeded, invoking one throws UnsatisfiedLinkError.
     */
    public native boolean unInitAVKit();

    public native String version();

    public native void setVerbose(boolean enable);

    public native boolean setLogLevel(String level, int type, String basePath, Context cxt);//setLogLevel

    public native void uploadLog();

    public native void setTestEnv(boolean testEnv);

    public native void setNetworConnected(boolean status);//setNetworConnected

    public native void setBusinessType(int type);//setBusinessType


    /*
    *channel
    * */
    public native boolean loginChannel(String token, String channel, String nickname, int role);

    public native boolean logoutChannel();


    /*
     *Preview 相关接口
     * */
    public native boolean enableCamera(boolean enable, int channel);//enableCamera

    public native boolean enableTorch(boolean enable, int channel);

    public native boolean setFrontCam(boolean enable, int channel);

    public native boolean enableCaptureMirror(boolean mirror, int channel);//enableCaptureMirror

    public native boolean setCaptureRotation(int rotation);//setCaptureRotation

    public native boolean setAppOrientation(int orientation, int channel);//setAppOrientation

    public native boolean setVideoMirrorMode(int mode, int channel);//setVideoMirrorMode

    public native boolean enablePreviewMirror(boolean mirror, int channel);//enablePreviewMirror

    public native boolean setLocalViewMode(int mode, int channel);//setLocalViewMode

    public native boolean setLocalViewBackgroundColor(int color, int channel);//setLocalViewBackgroundColor

    public native boolean setLocalViewRotation(int rotation);//setLocalViewRotation

    public native boolean setLocalView(Object localView, int channel);//setLocalView

    public native boolean takeLocalViewSnapshot(int channel);//takeLocalViewSnapshot

    public native float getCaptureSoundLevel();//getCaptureSoundLevel

    public native boolean setBuiltInSpeakerOn(boolean enable);

    public native boolean setVideoCaptureResolution(int width, int height, int channel);//setVideoCaptureResolution

    public native boolean setVideoResolution(int resolugion, int channel);

    public native boolean setVideoEncodeResolution(int width, int height, int channel);//setVideoEncodeResolution

    public native boolean setVideoFPS(int fps, int channel);//setVideoFPS

    public native boolean setVideoBitrate(int bitrate, int channel);//setVideoBitrate

    public native void setVideoEncoderRateControlConfig(int config, int channel, int type);

    public native boolean setDisplayRotation(int recvViewRotation);//setDisplayRotation

    public native boolean setWhitenFactor(float factor, int channel);//setWhitenFactor

    public native boolean enableBeautifying(int beauty, int channel);//enableBeautifying

    public native boolean setSharpenFactor(float factor, int channel);//setSharpenFactor

    public native boolean setFilter(int filter, int channel);//setFilter

    public native boolean setPolishFactor(float factor, int channel);//setPolishFactor

    public native boolean setPolishStep(float step, int channel);//setPolishStep

    public native boolean startPreview(int channel);//startPreview

    public native boolean stopPreview(int channel);//stopPreview

    public native boolean enableRateControl(boolean enable, int channel);//enableRateControl



    /*
     *Publish 相关接口
     * */
    public native boolean setRemoteViewRotation(int arg1, int channel);//setRemoteViewRotation

    public native boolean setRemoteViewMode(int mode, int channel);//setRemoteViewMode

    public native boolean setRemoteViewBackgroundColor(int arg1, int channel);//setRemoteViewBackgroundColor

    public native float getRemoteSoundLevel(int channel);

    public native boolean setRemoteView(int channel, Object remoteView);//setRemoteView

    public native boolean takeRemoteViewSnapshot(int channel);//takeRemoteViewSnapshot

    public native boolean enableRemoteViewMirror(boolean mirrorMode, int channel);

    /**
     * Declared static, so it is called on the class and the native side receives the class rather
     * than the instance. The same applies to the other static natives below.
     */
    public static native void setPublishWaterMarkRect(int left, int top, int right, int bottom, int channel);


    /*
     *Play 相关接口
     * */
    public native boolean startPlayStream(String streamId, int channel,
                                          ZegoStreamExtraPlayInfo extraPlayInfo);

    public native boolean stopPlayStream(String streamId);

    /*
     *其他 相关接口
     * */
    public static native boolean setAudioBitrate(int bitrate);

    public static native void setAudioChannelCount(int channelCount);

    public static native void setAudioChannelCountByChannel(int channelCount, int channel);

    public static native boolean setPlayQualityMonitorCycle(int cycle);//setPlayQualityMonitorCycle

    public static native void  setLatencyMode(int latencymode);//setLatencyMode

    public static native void  setLatencyModeByChannel(int latencyMode,int channel);//setLatencyModeByChannel


    public static native void  setPlayVolume(int playVolume);//setPlayVolume

    public static native void  setPlayVolume2(int playVolume, int streamName);//setPlayVolume2

    public static native void  setCapturePipelineScaleMode(int mode);//setCapturePipelineScaleMode

    public static native void setConfig(String config);//setConfig

    /**
     * Package-private, like several natives below, so only code in com.zego.zegoavkit2 can call
     * it.
     */
    native String getVideoCodecCapabilityList();//getVideoCodecCapabilityList

    public static native boolean requireHardwareEncoder(boolean needSupport);//requireHardwareEncoder

    public static native boolean requireHardwareDecoder(boolean needSupport);//requireHardwareDecoder

    public static native boolean enableLoopback(boolean enable);

    public static native boolean enableSelectedAudioRecord(int channelCount, int sampleRateInHz, int sampleByte);

    public static native void enableAEC(boolean bEnable);

    static native void enableAECWhenHeadsetDetected(boolean enable);

    public static native boolean enableAGC(boolean bEnable);

    public static native void enableDTX(boolean bEnable);

    public static native void enableVAD(boolean bEnable);

    public static native void enableCheckPoc(boolean bEnable);

    public native boolean enableNoiseSuppress(boolean enable);

    public native boolean enableMic(boolean enable);

    public native boolean enableSpeaker(boolean enable);

    public static native void setAudioDeviceMode(int mode);

    public static native boolean enableMicDevice(boolean enable);

    public static native boolean setAudioDevice(int audioDevice, String deviceId);

    public native boolean startPublishWithTitle( String title, String target, int channel);

    public native boolean stopPublish(int secondStart, String title, int channel);

    public static native int addPublishTarget(String title, String target);//addPublishTarget

    public static native int deletePublishTarget(String title, String target);//deletePublishTarget

    public native boolean startPublishMixStream(String mixStreamID, String target, String mixParam, int width, int height, int channel);//startPublishMixStream

    native int muteAudioPublish(boolean mute, int channel);//muteAudioPublish

    native int muteVideoPublish(boolean mute, int channel);//muteVideoPublish

    public static native void setPublishConfig(String config, int channel);//setPublishConfig

    native int activateVideoPlayStream(int streamID, boolean active);//activateVideoPlayStream

    native int activateVideoPlayStreamEx(int streamID, boolean active, int reason);

    native int activateAudioPlayStream(int steamID, boolean active);

    public static native void enableTrafficControl(int property, boolean enable);//enableTrafficControl

    public static native void setMinVideoBitrateForTrafficControl(int bitrate, int mode);//setMinVideoBitrateForTrafficControl

    public static native void setPreviewWaterMarkRect(int l, int t, int r, int b, int channel);//setPreviewWaterMarkRect

    public static native void setWaterMarkImagePath(String path, int channel);//setWaterMarkImagePath

    public static native void setCDNPublishTarget(String path, int channel);// setCDNPublishTarget
    public static native void pauseModule(int moduleType);//pauseModule
    public static native void resumeModule(int moduleType);//resumeModule

    static native void enableAudioPostp(boolean enable, String streamID);

    static native void setAudioPostpCallback(boolean enable, ZegoExtPrepSet prepSet);//setAudioPostpCallback

    static native void setAudioPrepCallback(boolean enable, ZegoExtPrepSet prepSet);

    static native void enableAudioRouteCallback(boolean enable);

    static native void enableNetTypeCallback(boolean enable);

    native boolean setPlayStreamFocus(int timeoutMS);


    static native void setChannelExtraParam(String param, int channelIndex);//setChannelExtraParam

    public static native int getMaxPlayChannelCount();

    public static native void logVNotice(String notice);

    native boolean setVideoCodecId(int codecID, int channelIndex);



    /*--------------------------------------callback area----------------------------------*/


    public void onLoginChannel(String channel, int errorCode) {

        // Shared forwarding pattern used by every callback below: when no listener is set, the
        // event is dropped with no logging or queuing.
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onLoginChannel(channel, errorCode);
        }
    }

    public void onLogWillOverwrite() {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onLogWillOverwrite();
        }
    }

   /**
    * Splits one native state report into two listener calls. An errorCode of 0 becomes
    * onPublishSucc with a map of stream details. Any other value, for example -1, becomes
    * onPublishStop with the error and stream ID, and the URL arrays are discarded.
    */
   public void onPublishStateUpdate(int errorCode, String streamID, String mixStreamID, String []rtmpList, String[] flvList, String[] hlsList, int channelIndex) {

        if (this.mZegoLiveCallback_jni != null) {
            if(errorCode == 0){
                HashMap<String, Object> paramMap = new HashMap<>();

                paramMap.put("streamID", streamID);
                // The "mixStreamID" key is added only when the value is non-empty, so listeners
                // must allow for it being absent. The three URL arrays are put as they are, null
                // included.
                if (!TextUtils.isEmpty(mixStreamID)) {
                    paramMap.put("mixStreamID", mixStreamID);
                }

                paramMap.put("rtmpList", rtmpList);
                paramMap.put("flvList", flvList);
                paramMap.put("hlsList", hlsList);
                this.mZegoLiveCallback_jni.onPublishSucc(streamID, paramMap, channelIndex);
            } else {
                this.mZegoLiveCallback_jni.onPublishStop(errorCode, streamID, channelIndex);
            }
        }
    }

    /**
     * Same success split as publish: 0 goes to onPlaySucc and any other code goes to onPlayStop.
     * The key string is passed through in both cases.
     */
    public void onPlayStateUpdate(int errorCode, String streamID,
                                  String key) {

        if (this.mZegoLiveCallback_jni != null) {
            if(errorCode == 0){
                this.mZegoLiveCallback_jni.onPlaySucc(streamID, key);
            } else {
                this.mZegoLiveCallback_jni.onPlayStop(errorCode, streamID, key);
            }
        }
    }

    /**
     * The quality object is forwarded as received. Unlike the publish variant below, play quality
     * carries no channel index.
     */
    public void onPlayQualityUpdate(String streamID,
                                    ZegoPlayStreamQuality quality) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onPlayQualityUpdate(streamID, quality);
        }
    }

    public void onPublishQualityUpdate(String streamID,
                                       ZegoPublishStreamQuality quality, int channelIndex) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onPublishQualityUpdate(streamID, quality, channelIndex);
        }
    }

    /**
     * Unlike onPublishStateUpdate, the map is built and sent whatever errorCode is. "mixStreamID"
     * is always included, even when empty, and the error code reaches the listener alongside it.
     */
    public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, String[] rtmpList,
                                        String[] flvList, String[] hlsList) {

        if (this.mZegoLiveCallback_jni != null) {

            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("mixStreamID", mixStreamID);
            paramMap.put("rtmpList", rtmpList);
            paramMap.put("flvList", flvList);
            paramMap.put("hlsList", hlsList);

            this.mZegoLiveCallback_jni.onMixStreamConfigUpdate(errorCode, mixStreamID, paramMap);
        }
    }

    /**
     * Preview snapshots, requested through takeLocalViewSnapshot, arrive here and go to
     * onTakeLocalViewSnapshot with the channel they were taken on.
     */
    public void onPreviewSnapshot(Bitmap bitmap, int channelIndex) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onTakeLocalViewSnapshot(bitmap, channelIndex);
        }
    }

    /**
     * Render snapshots, requested through takeRemoteViewSnapshot, are routed to the listener's
     * remote-view snapshot method.
     */
    public void onRenderSnapshot(Bitmap bitmap, int channelIndex) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onTakeRemoteViewSnapshot(bitmap, channelIndex);
        }
    }

    /**
     * The raw byte array and its stated size are forwarded separately and unchanged. No check is
     * made here that nDataInSize fits within pDataIn.
     */
    public void onAudioRecordCallback(byte[] pDataIn, int nDataInSize,
                                      int nSampleRate,
                                      int nNumChannles,
                                      int timeSpan) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onAudioRecordCallback(pDataIn,nDataInSize,nSampleRate,nNumChannles,timeSpan);
        }
    }

    /**
     * The frame returned here is what the native side receives back. With no listener the input
     * frame is returned unchanged, so audio passes through unprocessed rather than being dropped.
     */
    public ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame audioFrame) {

        if (this.mZegoLiveCallback_jni != null) {
            return this.mZegoLiveCallback_jni.onAudioPrepNew(audioFrame);
        }

        return audioFrame;
    }

    /**
     * Same pass-through rule as onAudioPrepNew, with the stream ID attached: without a listener
     * the original frame is returned.
     */
    public ZegoAudioFrame onAudioPostp(ZegoAudioFrame audioFrame, String streamID) {

        if (this.mZegoLiveCallback_jni != null) {
            return this.mZegoLiveCallback_jni.onAudioPostp(audioFrame, streamID);
        }

        return audioFrame;
    }

    /**
     * One of three first-frame events per stream, each going to its own listener method: audio
     * received here, then video received and video rendered below.
     */
    public void onRecvRemoteAudioFirstFrame(String streamID){

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onRecvRemoteAudioFirstFrame(streamID);
        }
    }

    public void onRecvRemoteVideoFirstFrame(String streamID){

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onRecvRemoteVideoFirstFrame(streamID);
        }
    }

    public void onRenderRemoteVideoFirstFrame(String streamID){
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onRenderRemoteVideoFirstFrame(streamID);
        }
    }

    /**
     * Capture size is reported per channel index, unlike onVideoSizeChanged below, which reports
     * per stream ID.
     */
    public void onCaptureVideoSizeChanged(int videoWidth, int videoHeight, int channelIndex) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onCaptureVideoSizeChanged(videoWidth, videoHeight, channelIndex);
        }
    }

    /**
     * Decoder errors carry the stream ID, while onVideoEncoderError carries the codec ID instead.
     */
    public void onVideoDecoderError(int errorCode, int decoderType, String streamID) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onVideoDecoderError(errorCode, decoderType, streamID);
        }
    }


    /**
     * Delivered only while route callbacks are switched on through enableAudioRouteCallback; the
     * route value is passed through uninterpreted.
     */
    public void onAudioRouteChange(int routeID) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onAudioRouteChange(routeID);
        }
    }

    /**
     * Delivered only while enabled through enableNetTypeCallback; the net type value is forwarded
     * as an int.
     */
    public void onNetTypeChange(int netType) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onNetTypeChange(netType);
        }
    }

    public void onVideoEncoderError(int errorCode, int encoderType, int codecID) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onVideoEncoderError(errorCode, encoderType, codecID);
        }
    }

    /**
     * Engine start and stop carry no arguments and are forwarded directly.
     */
    public void onAVEngineStart() {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onAVEngineStart();
        }
    }

    public void onAVEngineStop() {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onAVEngineStop();
        }
    }

    /**
     * Capture and preview first-frame events identify the source by channel index, not by stream
     * ID.
     */
    public void onCaptureVideoFirstFrame(int index) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onCaptureVideoFirstFrame(index);
        }
    }

    public void onPreviewVideoFirstFrame(int index) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onPreviewVideoFirstFrame(index);
        }
    }

    public void onVideoSizeChanged(String streamID, int width, int height) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onVideoSizeChanged(streamID, width, height);
        }
    }

    /**
     * Returns the listener's int result to the native side. Without a listener it returns -1.
     */
    public int dequeueInputBuffer(int durTimeInMS, int flushRet, int time) {
        if (this.mZegoLiveCallback_jni != null) {
            return this.mZegoLiveCallback_jni.dequeueInputBuffer(durTimeInMS, flushRet, time);
        }

        return -1;
    }

    /**
     * Returns the listener's buffer for the given index. Without a listener it returns null, which
     * the native side receives as the result.
     */
    public ByteBuffer getInputBuffer(int index) {
        if (this.mZegoLiveCallback_jni != null) {
            return this.mZegoLiveCallback_jni.getInputBuffer(index);
        }

        return null;
    }

    /**
     * Forwards the index, offset, size, timestamp and flags unchanged. Without a listener the data
     * is discarded and the native side gets no signal of that.
     */
    public void queueInputBuffer(
        int index, int offset, int size, int presentationTimeUs, int flags) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }
    }

    /**
     * Publish target changes, such as those requested through addPublishTarget and
     * deletePublishTarget, report state, target ID and error code together.
     */
    public void onUpdatePublishTargetState(int state, String channelId, int errorCode) {

        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onUpdatePublishTargetState(state, channelId, errorCode);
        }
    }

    /**
     * The device name string and error ID are forwarded as received.
     */
    public void onDeviceError(String deviceName, int errorId) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onDeviceError(deviceName, errorId);
        }
    }

    /**
     * Keys and values are paired by position up to the shorter length. For example, 3 keys and 2
     * values give 2 entries, and the third key is dropped. A repeated key keeps the later value. A
     * null array throws NullPointerException at the length check, but only when a listener is set.
     */
    public void onLiveEvent(int event, String[] keys, String[] values) {
        if (this.mZegoLiveCallback_jni != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            int length = keys.length <= values.length ? keys.length : values.length;
            for(int i = 0; i < length; i++){
                paramMap.put(keys[i], values[i]);
            }
            this.mZegoLiveCallback_jni.onLiveEvent(event, paramMap);
        }
    }

    /**
     * Camera and mic status updates for remote streams each carry a status and a reason code,
     * forwarded without change.
     */
    public void onRemoteCameraStatusUpdate(String streamId, int status, int reason) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onRemoteCameraStatusUpdate(streamId, status, reason);
        }
    }

    public void onRemoteMicStatusUpdate(String streamId, int status, int reason) {
        if (this.mZegoLiveCallback_jni != null) {
            this.mZegoLiveCallback_jni.onRemoteMicStatusUpdate(streamId, status, reason);
        }
    }
}
