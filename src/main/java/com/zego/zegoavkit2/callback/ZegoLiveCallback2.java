/*
 * Declares the live-event listener whose capture, preview, publish, encoder-error and
 * local-snapshot events carry a channel index, while play-side events still go by stream id and
 * live channel. Compared with ZegoLiveCallback, it drops onLogWillOverwrite and adds preview first
 * frame and decoder and encoder errors. It has no default methods, so an implementer supplies all
 * twenty-one.
 */
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;

import java.util.HashMap;

/** Live events of the kit with the channel index of each publish/capture event. */
public interface ZegoLiveCallback2 {
    void onLoginChannel(String liveChannel, int errorCode);

    void onCaptureVideoFirstFrame(int channelIndex);

    void onPreviewVideoFirstFrame(int channelIndex);

    /**
     * The counterpart of onCaptureVideoSize in ZegoLiveCallback, with the channel index added.
     */
    void onCaptureVideoSizeChanged(int width, int height, int channelIndex);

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

    /**
     * Decoder errors belong to a played stream and name it by stream id; encoder errors, next,
     * belong to a publish channel and name it by index.
     */
    void onVideoDecoderError(int codecID, int errorCode, String streamID);

    void onVideoEncoderError(int codecID, int errorCode, int channelIndex);

    void onRemoteCameraStatusUpdate(String streamID, int status, int reason);

    void onRemoteMicStatusUpdate(String streamID, int status, int reason);

    void onTakeLocalViewSnapshot(Bitmap img, int channelIndex);

    void onTakeRemoteViewSnapshot(Bitmap img, int viewIndex);
}
