package com.qihoo.livecloud.recorder.setting;

/**
 * Shared integer constants; the settings classes store these raw ints, so the values must not be
 * renumbered.
 */
public interface BaseSettings {
    // 输入音视频类型
    public final static int INPUT_TYPE_UNKNOWN     =  0;  // 未知类型
    public final static int INPUT_TYPE_AUDIO_PCM   =  1;  // PCM格式音频
    public final static int INPUT_TYPE_AUDIO_AAC   =  2;  // AAC格式音频
    public final static int INPUT_TYPE_VIDEO_CAMERA=  10; // Camera输出视频

    // 日志模块
    public interface ELogModule {
        public final static int LOG_MOD_NONE       =  0;   // 无
        public final static int LOG_MOD_TRANSPORT  =  1;   // 传输层
        public final static int LOG_MOD_CAPTURE    =  2;   // 采集层
        public final static int LOG_MOD_PLAYER     =  4;   // 播放器层
        /**
         * Module values are bit flags (1, 2, 4), so they can be OR-combined; 255 sets every bit.
         */
        public final static int LOG_MOD_ALL        =  255; // 全部
    }

    // 音频编码类型
    public interface EAudioCodecID {
        public final static int A_CODEC_ID_AAC     =  0;   // AAC
        public final static int A_CODEC_ID_OPUS    =  1;   // OPUS
        public final static int A_CODEC_ID_UNKNOWN =  -1;  // 未知
        /**
         * PCM and the YUV formats sit in a high 0x1000 range, apart from the encoded codec ids.
         */
        public final static int A_CODEC_ID_PCM     =  0x1000; // PCM (PLAYER)

    }

    // 视频编码类型
    public interface EVideoCodecID {
        public final static int V_CODEC_ID_H264    =  0x0000;   // H264
        /**
         * Video codec ids are not sequential: H264 0, no-video 1, HEVC 0x10.
         */
        public final static int V_CODEC_ID_NO_VIDEO=  0x0001; // 无视频
        public final static int V_CODEC_ID_HEVC    =  0x0010; // HEVC
        public final static int V_CODEC_ID_UNKNOWN =  -1;     // 未知
        public final static int V_CODEC_ID_I420    =  0x1001; // YUV (PLAYER)
        public final static int V_CODEC_ID_NV21    =  0x1000; // YUV (PLAYER)
    }

    // 编码数据裁剪模式
    public interface ECropMode {
        public final static int ECROP_CENTER_SCALE  = 0;  // 中间区域, 按采集分辨率比例延伸至编码分辨率
        public final static int ECROP_CENTER_IN     = 1;  // 中间区域裁剪, 不足部分用黑边填充
        public final static int ECROP_CENTER_OUT    = 2;  // 中间区域外部裁剪, 可能有内容部分丢失
    }

    // 传输协议
    public interface ETransportProtocol {
        public final static int PROTOCOL_TCP        =  0; // TCP 传输
        public final static int PROTOCOL_UDP        =  1; // UDP 传输
        public final static int PROTOCOL_RTMP       =  2; // RTMP 传输
        public final static int PROTOCOL_UNKNOWN    =  -1; // 未知
    }
}
