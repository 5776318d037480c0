package com.qihoo.livecloud.livekit.api;

import java.nio.ByteBuffer;

/**
 * 推流事件回调信息
 */
public interface QHVCRecorderCallBack {
    /**
     * 编码数据回调
     * @param channelID 0=audio 1=video
     * @param isH264 视频数据是否是h264
     * @param videoData 数据
     * @param size buffer的有效字节数
     * @param ts 时间戳
     */
    void onEncodedMessage(int channelID, int isH264, ByteBuffer videoData, int size, long ts);

    /**
     * 推流状态返回
     * @param engineid 0=recordengine, 1=channelengine, 2=systemengine
     * @param type 事件类型
     *             moudleid 0=msg 1=err 2=warn 3=info 4=debug 5=error
     * @param code engineid==1 错误码 引擎返回的  事件码
     * @param message 返回消息信息
     */
    void onState(int engineid, int type, int code, String message);

    /**
     * 警告错误信息在onState回调的code中
     */
    interface ERROR_CODE{
        /**
         * 成功
         */
        int TERROR_SUCCESS                =  0;
        /**
         * 无效handle句柄
         */
        int TERROR_INVALID_HANDLE         = -1;
        /**
         * 参数非法
         */
        int TERROR_INVALID_PARAM          = -2;
        /**
         * 不支持
         */
        int TERROR_NOT_SUPPORT            = -3;
        /**
         * 未初始化
         */
        int TERROR_NOT_INITIALIZED        = -4;
        /**
         * 内存错误
         */
        int TERROR_BAD_MEMORY             = -5;
        /**
         * 线程错误
         */
        int TERROR_BAD_THREAD             = -6;
        /**
         * bad_handle
         */
        int TERROR_BAD_HANDLE             = -7;
        /**
         * bad_call_seq
         */
        int TERROR_BAD_CALL_SEQUENCE      = -8;
        /**
         * 录制音频错误
         */
        int TERROR_INPUT_AUDIO            = -200;
        /**
         * 文件输出格式错误
         */
        int TERROR_NOT_SET_RESPAWN        = -201;
        /**
         * 设备不支持
         */
        int TERROR_DEVICE_NONSURPORT      = -202;
        /**
         * unknown
         */
        int TERROR_UNKNOWN                = -999;
    }

    /**
     * 信息码在onState回调的code中
     */
    interface INFO_CODE{
        /**
         * 打开相机失败
         */
        public static final int INFO_CAMERA_OPEN_FAILED               = 999001;
        /**
         * 相机获取分辨率失败
         */
        public static final int INFO_CAMERA_GET_PRE_SIZE_FAILED       = 999002;
        /**
         * channelid为空
         */
        public static final int INFO_CHANNELID_NULL                   = 999003;
        /**
         * 鉴权返回
         */
        public static final int INFO_AUTH_RESULT                      = 999004;
    }

    /**
     * 事件码
     */
    interface EVENT_CODE{
        /**
         * 未知事件
         */
        int EVENT_UNKNOWN                  = 0;
        /**
         * 连流服连接成功
         */
        int EVENT_CONNECTED                = 1;
        /**
         * 连流服连接失败
         */
        int EVENT_CONNECT_FAILED           = 2;
        /**
         * 连流服连接断开
         */
        int EVENT_DISCONNECTED             = 3;
        /**
         * 推流地址数据返回，推流开始
         */
        int EVENT_SN_ARRIVAL               = 4;
        /**
         * 底层引擎准备失败
         */
        int EVENT_PREPARE_FAILED           = 5;
        /**
         * 连推流服请求失败
         * */
        int EVENT_STREAM_CONNECT_FAIL      = 6;
        /**
         * 连推流服成功
         * */
        int EVENT_STREAM_CONNECT           = 7;
        /**
         * 推流结束
         * */
        int EVENT_STREAM_FINISH            = 8;
        /**
         * 写文件失败
         * */
        int EVENT_WRITELOCAL_FAILED        = 9;
        /**
         * 丢帧事件
         * */
        int EVENT_DROP_FRAME               = 10;
        /**
         * 底层引擎需要重试事件
         * */
        int EVENT_NEED_RESCHEDULING        = 11;
        /**
         * 不健康的传输事件
         * */
        int EVENT_NOT_HEALTHY_TRANS        = 12;

        /**
         * 硬编码事件
         */
        int EVENT_USE_HWENCODER            = 100;
        /**
         * 推流统计，自适应发生变化
         */
        int EVENT_AUTOADJUST_BITRATE       = 101;

        /**
         * Set input failure, kept apart from the stream events above at 1000.
         */
        int EVENT_SET_INPUT_FAILED         = 1000;
    }
}
