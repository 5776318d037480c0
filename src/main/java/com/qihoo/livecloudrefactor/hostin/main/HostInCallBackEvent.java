/*
 * Listener contract for host-in engine events; HostInCallback forwards each of these methods, with
 * the same name and arguments, to every registered listener.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

import org.jetbrains.annotations.Nullable;

public interface HostInCallBackEvent {
    void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onConnectionLost(int elapsed);

    void onError(int err, int code);

    /**
     * Called on the thread ThreadUtils.runOnUiThread runs on, not the engine's callback thread; uid may be
     * null.
     */
    void onFirstRemoteVideoFrame(@Nullable String uid, int width, int height, int elapsed);

    /**
     * Called before HostInCallback adds uid to HostInConstant.linkUidSet.
     */
    void onJoinChannelSuccess(String channel, String uid, int elapsed);

    /**
     * Called before HostInCallback clears HostInConstant.linkUidSet.
     */
    void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats);

    void onLocalVideoStats(QHLiveCloudEngineEventHandler.LocalVideoStats stats);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onRemoteVideoStats(QHLiveCloudEngineEventHandler.RemoteVideoStats stats);

    void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats stats);

    /**
     * Called before HostInCallback removes uid from HostInConstant.linkUidSet, so the set still
     * holds it during this call.
     */
    void onUserOffline(@Nullable String uid, int reason);
}
