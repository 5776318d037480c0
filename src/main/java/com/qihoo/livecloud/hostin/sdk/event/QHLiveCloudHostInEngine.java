package com.qihoo.livecloud.hostin.sdk.event;

import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;

/**
 * Engine contract for host/guest co-streaming; most methods return an int status from ErrorCode,
 * where ERR_OK (0) means success.
 */
public interface QHLiveCloudHostInEngine {


    /**
     * Overload without appdata; the type argument selects host or guest exactly as in the
     * four-argument form.
     */
    int joinChannel(String serverAddr, String channelId, int type);

    /**
     * @brief join channel and livecloud message
     * @param serverAddr livecloud server address
     * @param channelId channel id
     * @param appdata stream info
     * @param type join channel type(host | guest)
     * @return
     */
    int joinChannel(String serverAddr, String channelId, String appdata, int type);

    /**
     * @brief leace channel
     * @return
     */
    int leaveChannel();

    /**
     * @brief render self stream
     */
    int setupLocalVideo(View view, int renderMode, String uid);
    /**
     * @brief render one remote stream
     * @param view
     * @param renderMode
     * @param streamid
     */
    int setupRemoteVideo(Object view, int renderMode, String streamid, String appdata);

    /**
     * @brief remove remote video
     * @param streamid
     * @param appdata
     * @return
     */
    int removeRemoteVideo(String streamid, String appdata);

    //local stream action
    /**
     * @brief enable video. Publish local stream
     * @return ErrorCode
     */
    int enableVideo();

    /**
     * @brief disable video. ummpublish local stream
     * @return ErrorCode
     */
    int disableVideo();

    /**
     * @brief start preview.
     * @return ErrorCode
     */
    int startPreview();

    /**
     * @brief stop preview.
     */
    int stopPreview();

    /**
     * @brief enable camera capture, start publish local stream
     * @param enable
     * @return
     */
    int enableLocalVideo(boolean enable);

    /**
     * @brief mute local video stream
     * @param mute
     * @return
     */
    int muteLocalVideoStream(boolean mute);

    /**
     * @brief mute remote stream, app will get remote stream, only not render
     * UI show show progress, tip user wait
     * @param uid
     * @param mute
     * @return
     */
    int muteRemoteVideoStream(String uid, boolean mute);


    /**
     * @brief mute local audio Stream
     * @param mute
     * @return
     */
    int muteLocalAudioStream(boolean mute);

    /**
     * @brief mute remote audio Stream
     * @param mute
     * @return
     */
    int muteRemoteAudioStream(String uid, boolean mute);

    /**
     * @brief enable speaker
     * @param enabled
     * @return
     */
    int setEnableSpeakerphone(boolean enabled);

    /**
     * @brief judge speaker enable or disable
     * @return
     */
    boolean isSpeakerphoneEnabled();

    /**
     * @brief switch front/back camera
     * @return
     */
    int switchCamera();

    /**
     * @brief setLocalRenderMode
     * @param mode
     */
    int setLocalRenderMode(int mode);


    /**
     * @brief release engine
     *
     */
    void releaseEngine();
    /**
     * @brief engine destroy
     *
     */
    void destroy();

    /**
     * @brief monitor bluetooth connection status
     * @param monitor
     */
    void monitorBluetoothHeadsetEvent(boolean monitor);

    /**
     * @brief monitor headset plugin status
     * @param monitor
     */
    void monitorHeadsetEvent(boolean monitor);

    /**
     * @brief monitor connection status
     * @param monitor
     */
    void monitorConnectionEvent(boolean monitor);

    /**
     * @brief setLocalVideoExternalRender
     * @param callback
     * @return
     */
    int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback);

    /**
     * @brief setRemoteVideoExternalRender
     * @param uid remote uid
     * @param stream remote stream
     * @param renderCallback external render callback
     * @return
     */
    int setRemoteVideoExternalRender(String uid, String stream, QHExternalRenderCallback renderCallback);

    /**
     * Registers a receiver for audio frames; a later call is expected to replace the earlier
     * callback instead of adding a second one.
     */
    int setAudioFrameCallback(QHHostinAudioFrameCallback callback);

    /**
     * Local-capture counterpart of setAudioFrameCallback, taking its own callback interface type.
     */
    int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback);


    /**
     * @brief get native handle
     * @return native hanle
     */
    long getNativeHandle();

    /**
     * @brief use hardware encoder
     * @param enabled enable or dis renable
     * @return
     */
    int useHardwareEncoder(boolean enabled);

    /**
     * @brief setVideoEncoderConfiguration
     * @param width  Video width(pixel)
     * @param height Video height(pixel)
     * @param framRate Video frame rate(fps)
     * @param bitrate  Video bitrate
     * @param orientation Video orientation
     * @return
     */
    int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE framRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientation);

    /**
     * @brief setVideoProfile
     * @param profile stream profile
     * @param swapWidthAndHeight stream is swap wxh
     * @return
     */
    int setVideoProfile(int profile, boolean swapWidthAndHeight);



    /**
     * Takes the same server address and channel id that joinChannel uses, so parameters can be
     * queried per channel.
     */
    String getParameter(String serverAddr, String channelId);


    /**
     * Takes a single string argument; its format is whatever the implementation parses.
     */
    int setParameters(String s);

    /**
     * Explicit alternative to setVideoProfile with raw width, height, bitrate and frame rate
     * instead of a VideoProfile constant.
     */
    int setVideoProfileEx(int width, int height, int bitrate, int rate);

    /**
     * Supplies a fresh channel key, so an expired key (ERR_CHANNEL_KEY_EXPIRED, 109) can be
     * replaced in place.
     */
    int renewChannelKey(String channelKey);

    /**
     * Pair with setEncryptionMode; a stream that cannot be decrypted surfaces as
     * ERR_DECRYPTION_FAILED (120).
     */
    int setEncryptionSecret(String s);

    /**
     * The parameter name reflects one mode string; the argument itself is an arbitrary mode name
     * passed through.
     */
    int setEncryptionMode(String openssl_128_xts);

    /**
     * Per-stream render mode; renderMode takes a RenderMode value from 1 to 3, the same as
     * setupRemoteVideo.
     */
    int setRemoteRenderMode(String streamid, int renderMode);

    /**
     * @brief setMixStreamInfo
     * @param config config info
     * @return
     */
    int setMixStreamInfo(QHMixStreamConfig config);

    /**
     * Replaces the region layout of the mix configured by setMixStreamInfo; each region places one
     * stream on the canvas.
     */
    int updateMixStreamConfig(QHMixStreamRegion[] qhMixStreamRegions);


    /**
     * Chooses which stream variant to receive for a remote stream; only useful if the sender has
     * dual stream mode enabled.
     */
    int setRemoteVideoStreamType(String streamid, int streamType);


    /**
     * Sends raw side data with the stream; failures are reported through the ERR_SEI_* codes for
     * empty, too long or internal errors.
     */
    int sendMediaSideInfo(byte[] side);

    /**
     * Receiving end of sendMediaSideInfo; side data arrives through onRecvMediaSideInfo.
     */
    int setMediaSideCallback(QHLiveCloudMediaSideCallback callback);

    /**
     * interval and smooth control how often and how smoothly volume reports are produced.
     */
    int enableAudioVolumeIndication(int interval, int smooth);

    int enableSoundPositionIndication(boolean enabled);

    /**
     * Records audio to a local file path; end recording with stopAudioRecording.
     */
    int startAudioRecording(String path);

    int stopAudioRecording();

    /**
     * Channel-wide versions of the per-uid mute calls above.
     */
    int muteAllRemoteVideoStreams(boolean mute);

    int muteAllRemoteAudioStreams(boolean mute);

    /**
     * Both arguments are plain ints with no constants defined in this interface.
     */
    int setAudioProfile(int scenario, int profile);

    /**
     * Takes a bare integer id; no profile constants are defined here.
     */
    int setChannelProfile(int id);

    /**
     * @brief  prefer headset for audio
     * @param setting
     */
    void setPreferHeadset(boolean setting);

    /**
     * @brief start audio mixing
     * @param path mix sound
     * @param replace using play
     * @param loopback using only in host
     * @param cycle play loop cycle
     */
    int startAudioMixing(String path, boolean replace, boolean loopback, int cycle);

    /**
     * The mixing calls below act on the file started by startAudioMixing.
     */
    int stopAudioMixing();

    int pauseAudioMixing();

    int resumeAudioMixing();

    /**
     * Reports time as an int; units are those of the engine.
     */
    int getAudioMixingDuration();

    int getAudioMixingCurrentPosition();

    /**
     * The position uses the same units as getAudioMixingDuration and
     * getAudioMixingCurrentPosition.
     */
    int setAudioMixingPosition(int pos);

    /**
     * Sets publish and playout volume together; the two calls below adjust each one separately.
     */
    int adjustAudioMixingVolume(int volume);

    int adjustAudioMixingPublishVolume(int volume);

    int getAudioMixingPublishVolume();

    int adjustAudioMixingPlayoutVolume(int volume);

    int getAudioMixingPlayoutVolume();

    /**
     * Role is a bare int, like the type argument of joinChannel.
     */
    int setClientRole(int role);

    /**
     * Settings for the secondary low stream, which exists only after enableDualStreamMode(true).
     */
    int setLowStreamConfig(int width, int height, int bitrate, int frameRate);

    int enableDualStreamMode(boolean enable);

    /**
     * level is an int whose meaning is defined by the engine.
     */
    int setLogFilter(int level);

    /**
     * Sets where engine logs are written; filePath is a local path.
     */
    int setLogFile(String filePath);
    /**
     * @brief  enable beauty capture
     * @param enable
     */
    int enableBeautyCapture(boolean enable);


    /**
     * Reason codes passed when a remote user goes offline.
     */
    interface UserOfflineReason {
        /**
         * User quits the call.
         */
        int USER_OFFLINE_QUIT = 0;

        /**
         * Offline for slow connection.
         * Timeout of the user is sometimes caused by poor connection.
         */
        int USER_OFFLINE_DROPPED = 1;
    }

    /**
     * Error categories that group failures by join, publish or pull; these are separate from the
     * ErrorCode values.
     */
    interface ErrorType {
        /**
         * host join stream error
         */
        int JOIN_ERR = 3601;

        /**
         * guest join stream error
         */
        int PUBLISH_ERR = 3602;

        /**
         * pull stream error
         */
        int RTMP_ERR = 3603;
    }


    /**
     * Ranges in use: 0 to 19 engine state, 101 to 120 channel and network, 1001 to 2000 devices
     * and codecs, negatives for stream, mix, side data and render failures. Values must stay
     * unique across all ranges.
     */
    interface ErrorCode {
        /**
         * No error.
         */
        int ERR_OK = 0;
        /**
         * General error with no classified reason.
         */
        int ERR_FAILED = 1;
        /**
         * An invalid parameter is used, such as the invalid ChannelName. Reset the parameter.
         */
        int ERR_INVALID_ARGUMENT = 2;
        /**
         * QHLiveCloud engine is not ready.
         */
        int ERR_NOT_READY = 3;
        /**
         * The current state of the engine prohibits calling the specific method.
         */
        int ERR_NOT_SUPPORTED = 4;
        /**
         * The request to refuse resources or service.
         */
        int ERR_REFUSED = 5;
        /**
         * The buffer size specified by the developer is not sufficient to write the result.
         */
        int ERR_BUFFER_TOO_SMALL = 6;
        /**
         * The engine is not initialized.
         */
        int ERR_NOT_INITIALIZED = 7;
        /**
         * The view specified by the developer is invalid, for example when calling setupLocalVideo.
         */
        int ERR_INVALID_VIEW = 8;
        /**
         * The operation is not permitted.
         */
        int ERR_NO_PERMISSION = 9;
        /**
         *  The request is canceled.
         */
        int ERR_CANCELED = 11;
        /**
         * The call is too frequent.
         */
        int ERR_TOO_OFTEN = 12;
        /**
         * Timeout.
         */
        int ERR_TIMEDOUT = 10;
        /**
         * Cannot bind to the socket on the local machine.
         */
        int ERR_BIND_SOCKET = 13;
        /**
         * Network is down.
         */
        int ERR_NET_DOWN = 14;
        /**
         * No network buffers are available to perform the requested operation.
         */
        int ERR_NET_NOBUFS = 15;

        /**
         * VideoEngine initialization is interrupted.
         */
        int ERR_INIT_VIDEO = 16;

        /**
         * The joinChannel request is refused.
         */
        int ERR_JOIN_CHANNEL_REJECTED = 17;

        /**
         * The leaveChannel request is refused.
         */
        int ERR_LEAVE_CHANNEL_REJECTED = 18;

        /**
         * Resources have been occupied and cannot be reused.
         */
        int ERR_ALREADY_IN_USE = 19;

        /**
         * Cannot load the media engine.
         */
        int ERR_LOAD_MEDIA_ENGINE = 1001;

        /**
         * Cannot call the media engine.
         */
        int ERR_START_CALL = 1002;

        /**
         * Cannot start the camera device.
         */
        int ERR_START_CAMERA = 1003;

        /**
         * Cannot start the video render device.
         */
        int ERR_START_VIDEO_RENDER = 1004;

        /**
         * Generic error with the AudioRecord object.
         */
        int ERR_ADM_GENERAL_ERROR = 1005;

        /**
         * An error occurs in using the Java resources.
         */
        int ERR_ADM_JAVA_RESOURCE = 1006;

        /**
         * Unsupported sample rate.
         */
        int ERR_ADM_SAMPLE_RATE = 1007;

        /**
         * Cannot initialize the playback device.
         */
        int ERR_ADM_INIT_PLAYOUT = 1008;

        /**
         * Cannot start the playback device.
         */
        int ERR_ADM_START_PLAYOUT = 1009;

        /**
         * Cannot stop the playback device.
         */
        int ERR_ADM_STOP_PLAYOUT = 1010;

        /**
         * Cannot initialize the recording device.
         */
        int ERR_ADM_INIT_RECORDING = 1011;

        /**
         * Cannot start the recording device.
         */
        int ERR_ADM_START_RECORDING = 1012;

        /**
         * Cannot stop the recording device.
         */
        int ERR_ADM_STOP_RECORDING = 1013;

        /**
         * A runtime error occurs in the playback device.
         */
        int ERR_ADM_RUNTIME_PLAYOUT_ERROR = 1015;

        /**
         * A run-time error occurs in the recording device.
         */
        int ERR_ADM_RUNTIME_RECORDING_ERROR = 1017;

        /**
         * Recording the voice captured by the recording device failed.
         */
        int ERR_ADM_RECORD_AUDIO_FAILED = 1018;

        /**
         * A loopback device error occurs.
         */
        int ERR_ADM_INIT_LOOPBACK = 1022;

        /**
         * A runtime error occurs when using the loopback device.
         */
        int ERR_ADM_START_LOOPBACK = 1023;

        /**
         * The camera is not authorized.
         */
        int ERR_VDM_CAMERA_NOT_AUTHORIZED = 1501;

        /**
         * Unknown video capture error.
         */
        int ERR_VCM_UNKNOWN_ERROR = 1600;

        /**
         * Error initializing the video encoder.
         */
        int ERR_VCM_ENCODER_INIT_ERROR = 1601;

        /**
         * Error encoding the video.
         */
        int ERR_VCM_ENCODER_ENCODE_ERROR = 1602;

        /**
         * Error setting the video encoder.
         */
        int ERR_VCM_ENCODER_SET_ERROR = 1603;

        /**
         * rtmp push error
         */
        int ERR_RTMP_PUSH_FAILED = 2000;

        /**
         * No valid app ID.
         */
        int ERR_INVALID_APP_ID = 101;

        /**
         * The specified channel name is invalid. Rejoin the channel with a valid channel name.
         */
        int ERR_INVALID_CHANNEL_NAME = 102;

        /**
         * The specified channel key is expired. Rejoin the channel with a new channel key.
         */
        int ERR_CHANNEL_KEY_EXPIRED = 109;

        /**
         * The specified channel key is invalid. Rejoin the channel with a valid channel key.
         */
        int ERR_INVALID_CHANNEL_KEY = 110;


        /**
         * The connection between the client and the QHLiveCloud server is interrupted.
         */
        int ERR_CONNECTION_INTERRUPTED = 111;

        /**
         * The connection between the client and the QHLiveCloud server is lost.
         */
        int ERR_CONNECTION_LOST = 112;
        
        /**
         * The client is not in the channel.
         */
        int ERR_NOT_IN_CHANNEL = 113;

        /**
         * The size of the data stream exceeds the limit.
         */
        int ERR_SIZE_TOO_LARGE = 114;

        /**
         * The datastream bitrate exceeds the limit.
         */
        int ERR_BITRATE_LIMIT = 115;

        /**
         * Too many data streams.
         */
        int ERR_TOO_MANY_DATA_STREAMS = 116;

        /**
         * The media stream decryption failed.
         */
        int ERR_DECRYPTION_FAILED = 120;


        /**
         * Negative codes -200 to -210 cover streaming-service and network failures.
         */
        int ERR_TEMP_BROKEN = -200;

        int ERR_FATAL_ERR = -201;

        int ERR_CREATESTREAM_ERROR = -202;

        int ERR_FETCH_STREAM_ERROR = -203;

        int ERR_NOSTREAM_ERROR = -204;

        int ERR_LOGIC_SERVER_NETWORK_ERROR = -205;

        int ERR_DNS_RESOLVE_ERROR = -206;

        int ERR_NOT_LONGIN_ERROR = -207;

        int ERR_UNKNOWN_ERROR = -208;

        int ERR_PUBLISH_BAD_NAME_ERROR = -209;

        int ERR_HTTP_DNS_RESOLVE_ERROR = -210;


        /**
         * Failure codes for sendMediaSideInfo: empty content, content too long, or an internal
         * error.
         */
        int ERR_SEI_CONTENT_NULL = -10085;
        int ERR_SEI_LENGTH_OVERRUN = -10086;
        int ERR_SEI_INTERNAL_ERROR = -10087;


        /**
         * The host mixstream error
         */
        int ERR_MIXSTREAM_FAILED = -151;

        /**
         * Mix stream failures use -150 to -157; -150 is listed last but is still part of this
         * block.
         */
        int ERR_MIXSTREAM_STOP_FAILED = -152;

        int ERR_MIXSTREAM_INPUT_PARAMETER_ERR = -153;

        int ERR_MIXSTREAM_OUTPUT_PARAMETER_ERR = -154;

        int ERR_MIXSTREAM_INPUT_RATIO_ERR = -155;

        int ERR_MIXSTREAM_OUTPUT_RATIO_ERR = -156;

        int ERR_MIXSTREAM_NO_OPEN = -157;

        int ERR_MIXSTREAM_INPUT_NOT_EXIST = -150;


        /**
         * The outer set external render error
         */
        int ERR_NO_USE_EXTERNAL_RENDER = -101;
        /**
         * Returned when an external render is used without a callback registered for it.
         */
        int ERR_NO_SET_EXTERNAL_RENDER_CALLBACK = -102;

        /**
         * The outer add stream error
         */
        int ERROR_UID_IS_NULL = -602;
        /**
         * Failures from setupRemoteVideo and removeRemoteVideo; -604 and -605 report a repeated
         * setup or removal of the same stream.
         */
        int ERROR_ZEGOAVKIT_IS_NULL = -601;
        int ERROR_STREADID_IS_NULL = -603;
        int ERROR_REPEAT_REMOVEREMOTEVIDEO = -605;
        int ERROR_REPEAT_SETUPREMOTEVIDEO = -604;
    }

    /**
     * Profile ids for setVideoProfile; the trailing comments give resolution, frame rate and
     * bitrate. The id numbers are not ordered by quality.
     */
    interface VideoProfile {
        

        /** LiveCloud推荐配置如下表，用户也可根据实际业务需求配置， 注意调节最大码率后会影响最终码率
         *  @brief livecloud 视频分辨率 和 码率
         */
        int VIDEO_PROFILE_240P_3 = 22; /** 320x240, 15fps, 250Kbps */
        
        int VIDEO_PROFILE_240P_4 = 23; /** 320x240, 30fps, 350Kbps */
        
        int VIDEO_PROFILE_360P = 30; /** 640x360, 15fps, 400Kbps */
        
        int VIDEO_PROFILE_360P_3 = 32; /** 640x360, 30fps, 600Kbps */
        
        int VIDEO_PROFILE_360P_4 = 33; /** 640x360, 30fps, 600Kbps */
        
        int VIDEO_PROFILE_360P_6 = 35; /** 640x360, 30fps, 800Kbps */
        
        int VIDEO_PROFILE_360P_9 = 38; /** 640x360, 15fps, 1000Kbps */
        
        int VIDEO_PROFILE_480P_3 = 42; /** 640x480, 30fps, 700Kbps */
        
        int VIDEO_PROFILE_480P_6 = 45; /** 640x480, 30fps, 1000Kbps */
        
        /**
         * Although named 480P, the listed size for this profile is 960x540.
         */
        int VIDEO_PROFILE_480P_8 = 47; /** 960x540, 30fps, 1200Kbps */
        
        int VIDEO_PROFILE_480P_9 = 48; /** 640x480, 30fps, 1250Kbps */
        
        int VIDEO_PROFILE_720P = 50; /** 1280x720, 15fps, 2000Kbps */
        
        int VIDEO_PROFILE_720P_3 = 52; /** 1280x720, 30fps, 4000Kbps */

    }

    /**
     * Valid renderMode values range from 1 to 3.
     */
    interface RenderMode {
        /**
         * Uniformly scale the video until one of its dimension (either width or height) fits the
         * view. The other dimension is cropped. If the aspect ratio of the video content is not the
         * same as the view, empty areas fill the view.
         */
        int RENDER_MODE_HIDDEN = 1;

        /**
         * Uniformly scale the video until one of its dimensions (width or height) fit the view. The
         * other dimension is centered and fit. If the aspect ratio of the video content is not the
         * same as the view, empty area are shown.
         */
        int RENDER_MODE_FIT = 2;

        /**
         * Stretch the video to fill the view. If the aspect ratio of the video content is not the same
         * as the view, the video content is not scaled but stretched.
         */
        int RENDER_MODE_SCALETOFILL = 3;
    }

    /**
     * Mix output settings passed to setMixStreamInfo. Canvas size and address can be set only in
     * the constructor; every other field has a default.
     */
    class QHMixStreamConfig {
        private String mixStreamAddr;
        private int canvasWidth;
        private int canvasHeight;
        private int videoFps = 15;
        /**
         * Defaults are 15 fps video at 600 with a keyframe every 2, and aac audio at 44100 Hz, 48,
         * mono.
         */
        private int videoBitrate = 600;
        private int mIframeInterval = 2;
        private String backgroundColor = "#000000";
        private String audioFormat = "aac";
        private int audioSampleRate = 44100;
        private int audioBitrate = 48;
        private int audioNumsChannel = 1; //1:mono, 2:stereo
        /**
         * appData has no getter or setter and is left out of toString.
         */
        private String appData;

        public QHMixStreamConfig(int canvasWidth, int canvasHeight, String mixStreamAddr) {
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            this.mixStreamAddr = mixStreamAddr;
        }

        public int getAudioBitrate() {
            return audioBitrate;
        }

        public String getAudioFormat() {
            return audioFormat;
        }

        public int getAudioNumsChannel() {
            return audioNumsChannel;
        }

        public int getAudioSampleRate() {
            return audioSampleRate;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public int getCanvasHeight() {
            return canvasHeight;
        }

        public int getCanvasWidth() {
            return canvasWidth;
        }

        public int getIframeInterval() {
            return mIframeInterval;
        }

        public String getMixStreamAddr() {
            return mixStreamAddr;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public int getVideoFps() {
            return videoFps;
        }

        public void setAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
        }

        public void setAudioFormat(String audioFormat) {
            this.audioFormat = audioFormat;
        }

        public void setAudioNumsChannel(int audioNumsChannel) {
            this.audioNumsChannel = audioNumsChannel;
        }

        public void setAudioSampleRate(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setIframeInterval(int mIframeInterval) {
            this.mIframeInterval = mIframeInterval;
        }

        public void setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
        }

        public void setVideoFps(int videoFps) {
            this.videoFps = videoFps;
        }

        @Override
        public String toString() {
            // Used for logging; output is comma-separated "name: value" pairs and omits appData.
            return new StringBuffer().append("mixStreamAddr: "+mixStreamAddr+", ").append("canvasWidth: "+canvasWidth+", ").append("canvasHeight: "+canvasHeight+", ").append("videoFps: "+videoFps+", ").
                    append("videoBitrate: "+videoBitrate+", ").append("mIframeInterval: "+mIframeInterval+", ").append("backgroundColor: "+backgroundColor+", ").
                    append("audioFormat: "+audioFormat+", ").append("audioSampleRate: "+audioSampleRate+", ").append("audioBitrate: "+audioBitrate+", ").append("audioNumsChannel: " + audioNumsChannel).toString();
        }
    }

    /**
     * One stream's placement on the mix canvas, with x, y, width and height in canvas coordinates.
     */
    class QHMixStreamRegion {

        public String streamID;

        public String userID;

        public int x;

        public int y;

        public int width;

        public int height;

        /**
         * Opacity defaults to 1.0, so regions are fully opaque unless changed.
         */
        public double alpha=1.0;

        public int renderMode=1; // RenderMode.RENDER_MODE_HIDDEN, RENDER_MODE_FIT or RENDER_MODE_SCALETOFILL

        /**
         * zOrder sets stacking among overlapping regions.
         */
        public int zOrder;
    }
}
