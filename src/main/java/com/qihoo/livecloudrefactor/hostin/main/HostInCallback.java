/*
 * Fans engine events out to registered HostInCallBackEvent listeners and keeps
 * HostInConstant.linkUidSet in step with channel membership. Callers reach one shared instance
 * through getInstance, which the holder class creates, and register or unregister listeners with
 * addCallBack and removeCallBack. Most events are forwarded synchronously, on whatever thread
 * invokes the handler, in registration order. onFirstRemoteVideoFrame is instead posted through
 * ThreadUtils.runOnUiThread. Join, user-joined, offline and leave events also add, remove or clear
 * uids in linkUidSet, after any listeners have run. Warnings and RTMP streaming state are only
 * logged or reported, not forwarded.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.engine.logfile.LogManagerLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.thread.ThreadUtils;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class HostInCallback extends QHLiveCloudEngineEventHandler {

    /**
     * Listeners in registration order. The dispatch loops re-read size() on each step, so a
     * listener appended during dispatch is also called in that same pass.
     */
    private List<HostInCallBackEvent> allCallBack = new ArrayList<>();

    public static HostInCallback getInstance() {
        return HostInCallbackHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when this class is first initialized, on the first
     * getInstance call, and class initialization runs once, so every caller gets the same object.
     */
    private static class HostInCallbackHolder {
        private static HostInCallback instance = new HostInCallback();
    }

    public void addCallBack(HostInCallBackEvent callBack) {
        // Null listeners and ones already registered (compared by equals) are ignored, so a
        // listener added twice is still called once per event.
        if (callBack != null && !this.allCallBack.contains(callBack)) {
            allCallBack.add(callBack);
        }
    }

    public void removeCallBack(HostInCallBackEvent callBack) {
        // Removes the first equal entry; removing a listener that was never added leaves the list
        // unchanged.
        if (callBack != null) {
            allCallBack.remove(callBack);
        }
    }


    /**
     * 返回说话人的音量
     *
     * @param speakers    所有发言用户的 userId，以及各自的音量。
     * @param totalVolume 混音后的总音量。
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    /**
     * 当与服务器的连接丢失的时候回调
     */
    @Override
    public void onConnectionLost(int wtf) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onConnectionLost(wtf);
        }
    }

    @Override
    public void onError(int err, int code) {
        // The error is logged before forwarding, so it is recorded even if a listener throws.
        Logger.e("LiveCloudHostIn", "LiveCloudHostIn: onError, err: " + err + " code=" + code);
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onError(err, code);
        }
    }

    /**
     * 当收到解码后的第一帧数据回调该方法
     *
     * @param uid     用户id
     * @param width   宽
     * @param height  高
     * @param elapsed 时间戳
     */
    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onFirstRemoteVideoDecoded, uid: " + uid);
        // Unlike the other events, this one is posted through ThreadUtils.runOnUiThread, so the list is read
        // later, when the Runnable runs.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is read only when the Runnable runs, so a listener removed between the
                // engine event and that moment is not called.
                for (int i = 0; i < allCallBack.size(); i++) {
                    allCallBack.get(i).onFirstRemoteVideoFrame(uid, width, height, elapsed);
                }
            }
        });
    }

    /**
     * Left empty, so decoded-frame events reach no listener; listeners learn of the first frame
     * only through onFirstRemoteVideoFrame.
     */
    @Override
    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onJoinChannelSuccess " + channel + " " + uid + " " + elapsed + " " + elapsed);
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onJoinChannelSuccess(channel, uid, elapsed);
        }

        LogManagerLite.getInstance().i("linksei", "onJoinChannelSuccess = " + uid);
        // The uid is added after listeners run. Remote uids are added in onUserJoined.
        HostInConstant.linkUidSet.add(uid);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onLeaveChannel, RtcStats: " + stats.toString());

        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onLeaveChannel(stats);
        }

        // Clearing comes after the listeners, so they can still read the uids during
        // onLeaveChannel.
        HostInConstant.linkUidSet.clear();
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {

        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onLocalVideoStats(stats);
        }
    }

    /**
     * 返回网络质量
     */
    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {

        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onRemoteVideoStats(stats);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onRtcStats(stats);
        }
    }

    @Override
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
        super.onRtmpStreamingStateChanged(url, state, errCode);

        // state 4: streaming failed, report it
        if (state == 4) {
            // Sends the url and the engine error code; any other state produces nothing beyond the
            // base call.
            WarningReportService.reportWarning("rtmp_streaming", url, errCode, "");
        }
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {

        // No listener method exists for this event; it only logs and records the uid in
        // linkUidSet.
        LogManagerLite.getInstance().i("linksei", "onUserJoined = " + uid + " -elapsed=" + elapsed);
        HostInConstant.linkUidSet.add(uid);
    }

    @Override
    public void onUserOffline(String uid, int reason) {

        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: ian, onUserOffline, uid: " + uid + ",reason: " + reason);
        for (int i = 0; i < allCallBack.size(); i++) {
            allCallBack.get(i).onUserOffline(uid, reason);
        }


        LogManagerLite.getInstance().i("linksei", "onUserOffline = " + uid + " -reason=" + reason);
        // Runs after the listeners, so they still see the uid in linkUidSet.
        HostInConstant.linkUidSet.remove(uid);
    }

    @Override
    public void onWarning(int warn) {
        // Warnings are only logged, never forwarded to listeners.
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: onWarning: warn: " + warn);
    }
}
