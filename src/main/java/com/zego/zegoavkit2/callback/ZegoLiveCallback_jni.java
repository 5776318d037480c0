/*
 * Gathers into one interface the same twenty-one signatures as ZegoLiveCallback2. It adds
 * publish-target updates, live events, device errors, audio route and network changes,
 * external-render buffer exchange, engine start and stop, recorded audio, and audio pre- and
 * post-processing. Only onLogWillOverwrite has a body, so an implementer may leave it out but must
 * supply every other method.
 */
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** Events the native engine layer (ZegoAVKitJNI) hands to the kit. */
public interface ZegoLiveCallback_jni {
    void onLoginChannel(String liveChannel, int errorCode);

    /** The engine's log file is about to be overwritten. */
    default void onLogWillOverwrite() {
    }

    void onCaptureVideoFirstFrame(int channelIndex);

    void onPreviewVideoFirstFrame(int channelIndex);

    void onCaptureVideoSizeChanged(int width, int height, int channelIndex);

    /**
     * Adds seq to the error code and stream id that IZegoUpdatePublishTargetCallback takes.
     */
    void onUpdatePublishTargetState(int errorCode, String streamID, int seq);

    void onPublishSucc(String streamID, HashMap<String, Object> info, int channelIndex);

    void onPublishStop(int errorCode, String streamID, int channelIndex);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality, int channelIndex);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info);

    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);

    void onPlayStop(int errorCode, String streamID, String liveChannel);

    void onPlaySucc(String streamID, String liveChannel);

    void onRecvRemoteAudioFirstFrame(String streamID);

    void onRecvRemoteVideoFirstFrame(String streamID);

    void onRenderRemoteVideoFirstFrame(String streamID);

    void onVideoSizeChanged(String streamID, int width, int height);

    void onVideoDecoderError(int codecID, int errorCode, String streamID);

    void onVideoEncoderError(int codecID, int errorCode, int channelIndex);

    void onLiveEvent(int event, HashMap<String, String> info);

    void onDeviceError(String deviceName, int errorCode);

    void onAudioRouteChange(int routeType);

    void onNetTypeChange(int netType);

    /**
     * This and the next two methods mirror the three methods of ZegoExternalRenderCallback one for
     * one.
     */
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, int width, int height, int stride, int timestamp);

    void onAVEngineStart();

    void onAVEngineStop();

    /**
     * Has the same parameters as ZegoAudioRecordCallback2, with the channel index last.
     */
    void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitDepth, int channelIndex);

    ZegoAudioFrame onAudioPostp(ZegoAudioFrame frame, String streamID);

    /**
     * Matches IZegoAudioPrepCallback2.onAudioPrep under another name; as with onAudioPostp, the
     * frame it returns is the one to use.
     */
    ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame frame);

    void onRemoteCameraStatusUpdate(String streamID, int status, int reason);

    void onRemoteMicStatusUpdate(String streamID, int status, int reason);

    void onTakeLocalViewSnapshot(Bitmap img, int channelIndex);

    void onTakeRemoteViewSnapshot(Bitmap img, int viewIndex);
}
