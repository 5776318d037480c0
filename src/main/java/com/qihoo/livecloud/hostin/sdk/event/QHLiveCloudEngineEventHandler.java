/*
 * Receives engine events in a class where every callback has an empty default body, so subclasses
 * override only the events they need. Users are identified by String uid throughout. The nested
 * classes are plain value holders with public mutable fields filled positionally by their
 * constructors; three of them build log-friendly strings in toString. In the shown code,
 * QHVCRemoteVideoHelper is the caller of onFirstRemoteVideoFrame.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public abstract class QHLiveCloudEngineEventHandler {

    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {}

    /**
     * QHVCRemoteVideoHelper calls this once, from the first frame its sink consumes, always
     * passing elapsed as 0.
     */
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {

    }

    public void onUserJoined(String uid, int elapsed) { }

    public void onUserOffline(String uid, int reason) { }

    public void onUserMuteVideo(String uid, boolean muted) { }

    public void onUserMuteAudio(String uid, boolean muted) { }

    public void onUserEnableVideo(String uid, boolean enabled) { }

    public void onVideoStopped() { }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed){}

    public void onRejoinChannelSuccess(String channel, String uid, int elapsed){}

    /**
     * The stats describe the session that is ending; the same holder type is used by onRtcStats.
     */
    public void onLeaveChannel(RtcStats stats){}

    public void onLocalVideoStats(LocalVideoStats stats){}

    public void onRtcStats(RtcStats rtcStats){}

    public void onNetworkQuality(String uid, int txQuality, int rxQuality){}

    public void onRemoteVideoStats(RemoteVideoStats stats){}

    /**
     * delay and lost are passed as short rather than int.
     */
    public void onAudioQuality(String uid, int quality, short delay, short lost) { }

    public void onRtmpStreamingStateChanged(String url, int state, int errCode) { }

    public void onAudioMixingFinished() { }

    public void onCameraReady() { }

    /**
     * 本地第一帧图像
     * @param width
     * 		本地视频流宽度（px）。
     * @param height
     * 		本地视频流高度（px）。
     * @param elapsed
     * 		开始发送本地视频（从App调用joinChannel开始计算）总时间（毫秒）。
     */
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) { }


    /**
     * 发生错误，SDK 不能恢复
     *
     * @param err
     *            错误代码 - 错误代码 - 声网 SDK 错误代码表
     *            {@link io.agora.rtc.Constants}
     */
    public void onError(int err , int reason) { }

    /**
     * 警告
     *
     * @param warn
     *            警告代码 - 错误代码 - 声网 SDK 错误代码表
     *            {@link io.agora.rtc.Constants}
     */
    public void onWarning(int warn) { }

    /**
     * 网络断开
     */
    public void onConnectionLost(int retry) { }

    /**
     * 丢失网络连接
     */
    public void onConnectionInterrupted() { }


    /**
     * 当某个用户在频道内说话时，该回调会预测哪个用户的声音可能响度最大。
     * @param speakers 所有说话的用户信息
     */
    public void  onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) { }


    /**
     * Per-remote-user receive statistics passed to onRemoteVideoStats.
     */
    public static class RemoteVideoStats {
        /**
         * 用户id
         */
        public String uid;
        /**
         * 延时
         */
        public int delay;
        /**
         * 视频宽度（像素）
         */
        public int width;
        /**
         * 视频高度（像素）
         */
        public int height;
        /**
         * 接收到的视频码率（Kbps）
         */
        public int receivedBitrate;
        /**
         * 接收到的视频帧率（fps）
         */
        public int receivedFrameRate;
        /**
         * 视频流类型：
         * - 0: 大流
         * - 1: 小流
         */
        public int rxStreamType;
        /**
         *             服务器上行链路质量
         */
        public int quality;
        /**
         * Five int parameters sit next to each other (delay, width, height, receivedBitrate,
         * receivedFrameRate), so a caller that swaps two of them still compiles; keep the order
         * identical to the field order.
         */
        public RemoteVideoStats(String uid, int delay, int width, int height, int receivedBitrate, int receivedFrameRate, int rxStreamType, int quality){
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
            this.quality = quality;
        }

        @Override
        public String toString() {
            // For example uid "7", delay 40, 640x360, bitrate 500, fps 15, type 0 and quality 1
            // give " uid: 7,delay:40,width:640,height:360,receivedBitrate:500,receivedFrameRate:
            // 15,rxStreamType: 0,quality: 1", with a leading space.
            StringBuffer sb = new StringBuffer();
            sb.append(" uid: " + uid +  ",")
                    .append("delay:" + delay + ",")
                    .append("width:" + width + ",")
                    .append("height:" + height + ",")
                    .append("receivedBitrate:" + receivedBitrate + ",")
                    .append("receivedFrameRate: " + receivedFrameRate +",")
                    .append("rxStreamType: " + rxStreamType+",")
                    .append("quality: " + quality);
            return sb.toString();
        }
    }


    /**
     * Statistics of the local video stream.
     */
    public static class LocalVideoStats {
        /**
         * 发送码率(kbps)
         */
        public int sentBitrate;

        /**
         * 发送帧率(fps)
         */
        public int sentFrameRate;
        /**
         * 丢包率
         */
        public float packageLost;

        /**
         * Arguments map one-to-one onto the three fields in declaration order.
         */
        public LocalVideoStats(int sentBitrate, int sentFrameRate, float packageLost){
            this.sentBitrate = sentBitrate;
            this.sentFrameRate = sentFrameRate;
            this.packageLost = packageLost;
        }

        @Override
        public String toString() {
            // The string is built in two stages and starts with ", " so it can be appended to
            // another log line. For example 800, 15 and 0.5 give ",
            // sentBitrate:800,sentFrameRate:15, packageLost: 0.5".
            StringBuffer sb = new StringBuffer();
            sb.append(", sentBitrate:" + sentBitrate + ",")
                    .append("sentFrameRate:" + sentFrameRate);
            String baseStatsStr = sb.toString();

            sb = new StringBuffer();
            sb.append(baseStatsStr)
                    .append(", packageLost: " + packageLost);
            return sb.toString();
        }
    }


    /**
     * The call statistics.
     */
    public static class RtcStats {
        /**
         * The call duration in seconds.
         */
        public int totalDuration;
        /**
         * The sent bytes.
         */
        public int txBytes;
        /**
         * The received bytes.
         */
        public int rxBytes;
        /**
         * The sending bitrate (Kbps)
         */
        public int txKBitRate;
        /**
         * The receiving bitrate (Kbps).
         */
        public int rxKBitRate;
        /**
         * The sending bitrate of audio (Kbps).
         */
        public int txAudioKBitRate;
        /**
         * The receiving bitrate of audio (Kbps).
         */
        public int rxAudioKBitRate;
        /**
         * 上传video 码率
         */
        public int txVideoKBitRate;
        /**
         * 下载video 码率
         */
        public int rxVideoKBitRate;
        /**
         * The uplink packet loss rate (%).
         */
        public int txPacketLossRate;
        /**
         * The downlink packet loss rate (%).
         */
        public int rxPacketLossRate;
        /**
         * The number of users.
         */
        public int users;
        /**
         * The total (current) CPU usage (%).
         */
        public double cpuTotalUsage;
        /**
         * The app CPU usage (%).
         */
        public double cpuAppUsage;
        /**
         * 当前fps
         */
        public int fps;
        /**
         * 当前上行链路质量
         */
        public int quality;
        /**
         * Sixteen positional parameters, all int except cpuTotalUsage and cpuAppUsage, which are
         * double; the arguments must follow the field order exactly.
         */
        public RtcStats(int totalDuration, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate, int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate, int txPacketLossRate, int rxPacketLossRate, int users, double cpuTotalUsage, double cpuAppUsage, int fps, int quality) {
            this.totalDuration = totalDuration;
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.txKBitRate = txKBitRate;
            this.rxKBitRate = rxKBitRate;
            this.txAudioKBitRate = txAudioKBitRate;
            this.rxAudioKBitRate = rxAudioKBitRate;
            this.txVideoKBitRate = txVideoKBitRate;
            this.rxVideoKBitRate = rxVideoKBitRate;
            this.txPacketLossRate = txPacketLossRate;
            this.rxPacketLossRate = rxPacketLossRate;
            this.users = users;
            this.cpuTotalUsage = cpuTotalUsage;
            this.cpuAppUsage = cpuAppUsage;
            this.fps = fps;
            this.quality = quality;
        }

        @Override
        public String toString() {
            // Lists all sixteen fields in declaration order, separated by commas, with quality
            // last and no trailing separator.
            StringBuffer sb = new StringBuffer();
            sb.append("totalDuration:" + totalDuration + ",")
                    .append("txBytes: " + txBytes + ",")
                    .append("rxBytes: " + rxBytes + ",")
                    .append("txKBitRate: " + txKBitRate + ",")
                    .append("rxKBitRate: " + rxKBitRate + ",")
                    .append("txAudioKBitRate: " + txAudioKBitRate + ",")
                    .append("rxAudioKBitRate: " + rxAudioKBitRate + ",")
                    .append("txVideoKBitRate: " + txVideoKBitRate + ",")
                    .append("rxVideoKBitRate: " + rxVideoKBitRate + ",")
                    .append("txPacketLossRate: " + txPacketLossRate + ",")
                    .append("rxPacketLossRate: " + rxPacketLossRate + ",")
                    .append("users: " + users + ",")
                    .append("cpuTotalUsage: " + cpuTotalUsage + ",")
                    .append("cpuAppUsage: " + cpuAppUsage +",")
                    .append("fps: " + fps +", ")
                    .append("quality: " + quality);
            return sb.toString();
        }
    }

    /**
     * Pairs a uid with its volume; arrays of these are passed to onAudioVolumeIndication.
     */
    public static class AudioVolumeInfo {
        /**
         * 用户uid
         */
        public String uid;
        public int volume;

        /**
         * Stores both arguments as given, without validating or normalising the volume.
         */
        public AudioVolumeInfo (String uid, int volume){
            this.uid = uid;
            this.volume = volume;
        }
    }

}
