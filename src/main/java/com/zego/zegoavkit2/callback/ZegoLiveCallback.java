/*
 * Declares a listener for login, play and publish results, quality reports, size changes, first
 * frames, remote camera and mic status, mix results and view snapshots. Every one of its nineteen
 * methods is abstract, so an implementer must supply them all, including onLogWillOverwrite.
 */
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;

import java.util.HashMap;

/** Live events of the kit, single-channel form (ZegoLiveCallback2 is the multi-channel one). */
public interface ZegoLiveCallback {
    void onLoginChannel(String liveChannel, int errorCode);

    void onLogWillOverwrite();

    void onPlaySucc(String streamID, String liveChannel);

    /**
     * Play stop carries the live channel as well as the stream id, while publish stop below has
     * only the stream id.
     */
    void onPlayStop(int errorCode, String streamID, String liveChannel);

    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);

    void onPublishSucc(String streamID, HashMap<String, Object> info);

    void onPublishStop(int errorCode, String streamID);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality);

    void onVideoSizeChanged(String streamID, int width, int height);

    void onCaptureVideoSize(int width, int height);

    void onCaptureVideoFirstFrame();

    void onRenderRemoteVideoFirstFrame(String streamID);

    void onRemoteCameraStatusUpdate(String streamID, int status, int reason);

    void onRemoteMicStatusUpdate(String streamID, int status, int reason);

    void onRecvRemoteVideoFirstFrame(String streamID);

    void onRecvRemoteAudioFirstFrame(String streamID);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info);

    void onTakeLocalViewSnapshot(Bitmap img);

    /**
     * viewIndex names which remote view the snapshot came from; the local snapshot above carries
     * no index.
     */
    void onTakeRemoteViewSnapshot(Bitmap img, int viewIndex);
}
