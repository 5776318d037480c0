/*
 * Exposes a static Java front end to the native "localserver" library for device video sessions,
 * signalling, record playback, record file download and media decryption. The static initializer
 * loads the library first. Most wrappers then log, check readiness through isGodseesInit, validate
 * arguments and forward to a private native method. Readiness needs LocalServer to report both
 * initialized and authorized, plus a successful init(EventCallback), which sets sInit; destory()
 * clears it. Most wrappers return an int error code, and local rejections use
 * NVDERR_GODSEES_NOT_INIT or NVDERR_INVALID_PARAM. Asynchronous results such as timelines, frames,
 * seek state and download progress correspond to the EventCallback methods rather than to return
 * values.
 */
package com.qihoo.videocloud.godsees;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.qihoo.videocloud.utils.NetLogger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import net.renrira.videocloud.LocalServer;

/**
 * All members are static. The readiness flag sInit is the Java-side state the wrappers consult;
 * everything else about sessions and downloads is held on the native side.
 */
public class GodSees {

    private static final String TAG = "GodSees";

    /**
     * Handed out unchanged by getBaseCapcityKey. Nothing in this class parses or transforms it, so
     * it acts as an opaque value.
     */
    public static final String QHVCNET_DEVICE_BASE_CAPCITY_KEY =
            "a0e^63b2de5eea&a1451@e0c27c54a80";
    /**
     * Error codes that share a numbering with native results. Of these, the Java code here only
     * produces NVDERR_SUCCESS, NVDERR_INVALID_PARAM and NVDERR_GODSEES_NOT_INIT itself; the others
     * are not referenced in this class and can only come back from native calls.
     */
    public static final int NVDERR_SUCCESS = 0;
    public static final int NVDERR_FAILED = 1; //异常错误
    public static final int NVDERR_INVALID_PARAM = 2; //无效参数
    public static final int NVDERR_SIGNALLING_MODEL_ERROR = 3; //信令模块错误
    /**
     * Private, yet returned to callers by almost every wrapper, so outside code sees this case
     * only as the number 102.
     */
    private static final int NVDERR_GODSEES_NOT_INIT = 102;
    public static final int NVDERR_MQTT_SUBSCRIBE_FAILED = 103;
    public static final int NVDERR_MQTT_CONNECT_FAILED = 104;
    public static final int NVDERR_MQTT_CONNECT_WAIT_TIMEOUT = 105;

    /**
     * 重连：无原因
     */
    private static final int NVDRECONNECT_REASON_NONE = 0;
    /**
     * 重连：网络有变化
     */
    private static final int NVDRECONNECT_REASON_NETWORK_CHANGE = 1;
    /**
     * 重连：ios app从后台切前台
     */
    @SuppressWarnings({"unused"})
    private static final int NVDRECONNECT_REASON_IOS_SWITCH_FOREGROUND = 2;
    /**
     * 重连ios app锁屏解锁
     */
    @SuppressWarnings({"unused"})
    private static final int NVDRECONNECT_REASON_IOS_UNLOCK_SCREEN = 3;

    private static final double PLAY_SPEED_MIN = 0.1;
    private static final double PLAY_SPEED_MAX = 4.0;

    /**
     * Becomes true only when native Init returns 0 and is cleared only by destory. init, destory
     * and isGodseesInit are all static synchronized on the same class monitor, so a check always
     * sees the latest write. While false, the checked wrappers return before reaching native code.
     */
    private static boolean sInit = false;

    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method below can be invoked. Load failures are only logged. A later native call
        // would then fail with UnsatisfiedLinkError rather than an error code.
        loadLibrary(null);
    }

    /**
     * 请求连接类型
     *
     * @param sn            视频源编号
     * @param connect_tpye: 连接类型
     * @return error code
     */
    public static int connectTpye(String sn, int connect_tpye) {
        NetLogger.i(TAG, "connectTpye connectTpye= " + connect_tpye);
        // Skips the readiness and argument checks used elsewhere and returns the native result
        // directly, so it works even before init.
        return ConnectTpye(sn, connect_tpye);
    }

    /**
     * 设置调度地址
     *
     * @param service_area params
     *                     用于调度的服务区域
     */
    public static void setScheduleAddr(String service_area) {
        NetLogger.i(TAG, "GodSees, setScheduleAddr: " + service_area);
        // Has no readiness check and no result, so nothing on the Java side stops it before init,
        // and any native failure goes unreported here.
        setscheduleaddr(service_area);
    }

    /**
     * app启动时传入必要信息
     *
     * @param appName  app名称
     * @param appId    app唯一标识
     * @param appVer   app版本号
     * @param userId   用户id
     * @param clientId app客户端唯一标识
     * @param service  业务信息
     * @param urlCC    CC地址
     * @param params   可选参数。
     * @return error code
     */
    public static int coreOnAppStart(String appName, String appId, String appVer, String userId,
            String clientId, String service, String urlCC, Map<String, Object> params) {
        // params may be null; the ternary keeps the log line from calling toString on null.
        NetLogger.i(TAG, "core onAppStart. bid = " + appName + ", pid = " + appId + ", ver = " +
                appVer + ", os = " + userId + ", mid = " + clientId + ", model = " + service +
                ", urlCC = " + urlCC + ", params = " + (params != null ? params.toString() : "null"));

        // Checks only LocalServer, not sInit. This means app start can be reported before
        // init(EventCallback) has run, which the other session-level wrappers do not allow.
        if (!LocalServer.isInitialized()) {
            NetLogger.w(TAG, "");
            // Returns the same not-initialized code as init uses when LocalServer is missing, so
            // callers handle both entry points alike.
            return NVDERR_GODSEES_NOT_INIT;
        }

        return CoreOnAppStart(appName, appId, appVer, userId, clientId, service, urlCC, params);
    }

    /**
     * 创建会话
     *
     * @param noderName           会话id
     * @param clientId            客户端唯一标识
     * @param serviceName         业务标识
     * @param userId              user_id
     * @param serialNumber        视频源编号
     * @param deviceChannelNumber 设备通道号
     * @param serviceSign         业务签名
     * @param sessionType         会话类型 1:直播 2:录像 3:文件下载
     * @param authSign2           签名规则编号
     * @param services            自定义参数
     * @return error code
     */
    @CheckResult
    public static int createSession(@NonNull String noderName, @NonNull String clientId,
            @NonNull String serviceName, @NonNull String userId, @NonNull String serialNumber,
            int deviceChannelNumber, String serviceSign, int sessionType,
            int authSign2, Map<String, Object> services) {
        NetLogger.i(TAG, "create session. \nsid=" + noderName + " \nclientId=" + clientId + " " +
                "\nserviceName=" + serviceName + " \nuserId=" + userId + " \nserialNumber=" + serialNumber + " \ndeviceChannelNumber=" + deviceChannelNumber +
                " " +
                "serviceSign=" + serviceSign + "\n(sessionType 1:live 2:record 3:fielDownLoad) " +
                "\nsessionType=" + sessionType + "\nsignRule:" + authSign2 +
                " \n{(streamType 1:main 2:deputy 3:thrid) (playerReceivedataMode 1:callback " +
                "2:flv)} \noptions=" + (services != null ? services.toString() : "null"));

        // Requires LocalServer initialization, authorization and a successful init. Any missing
        // piece yields 102 before the arguments are even looked at.
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // Only the session id, the serial number and a non-negative channel are checked here. For
        // example, deviceChannelNumber -1 returns 2 while 0 is accepted. clientId, serviceName and
        // userId are forwarded unchecked despite their @NonNull markers, which are lint hints, not
        // runtime checks.
        if (TextUtils.isEmpty(noderName) || TextUtils.isEmpty(serialNumber) ||
                deviceChannelNumber < 0) {
            return NVDERR_INVALID_PARAM;
        }

        int ret = CreateSession(noderName, clientId, serviceName, userId, serialNumber,
                deviceChannelNumber, serviceSign, sessionType, authSign2, services);

        // A non-zero native result is logged as an error but still returned unchanged, so the
        // caller sees the native code rather than a mapped one.
        if (ret != 0) {
            NetLogger.e(TAG, "create session. ret=" + ret);
        }

        return ret;
    }

    /**
     * 设置视频监控状态 ( worker thread )
     *
     * @param monitor_video_state 1: 视频被监控 0:无监控
     * @return error code
     */
    public static int setMonitorVideoState(boolean monitor_video_state) {
        NetLogger.i(TAG, "set monitor video state");
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The native side takes an int, so true becomes 1 and false becomes 0.
        return SetMonitorVideoState(monitor_video_state ? 1 : 0);
    }

    /**
     * 设置设备网络地址 ( worker thread )
     *
     * @param sn   视频源编号
     * @param ip   ip地址
     * @param port port
     * @return error code
     */
    public static int setDeviceNetAddr(String sn, String ip, int port) {
        NetLogger.i(TAG, "set device net addr. sn = " + sn + ", ip = " + ip + ", port = " + port);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // sn, ip and port are passed as given, with no emptiness or range checks.
        return SetDeviceNetAddr(sn, ip, port);
    }

    // Interface初始化接口
    @CheckResult
    public static synchronized int init(EventCallback callback) {
        NetLogger.i(TAG, "init");
        // Ordering rule: LocalServer must already be initialized, otherwise init fails with 102
        // and sInit stays false.
        if (!LocalServer.isInitialized()) {
            NetLogger.e(TAG, "localserver not init");
            //初始化失败
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The callback is the channel for all EventCallback events, so a null one is rejected with
        // 2 before native Init is tried.
        if (callback == null) {
            return NVDERR_INVALID_PARAM;
        }

        // Each call runs native Init again, even after an earlier success. A failing call leaves
        // sInit as it was, so an earlier true value survives a later failure.
        int ret = Init(callback);
        if (ret == 0) {
            //初始化成功
            sInit = true;
        } else {
            NetLogger.e(TAG, "init ret = " + ret);
        }
        return ret;
    }


    public static synchronized void destory() {
        // Only the Java flag is reset; no native call is made. Afterwards the checked wrappers
        // return 102 until init succeeds again.
        sInit = false;
    }

    public static void setNotifySwitch(boolean open) {
        // Has no checks and no result, since the native method returns void.
        SetNotifySwitch(open ? 1 : 0);
    }

    public static int setMaxWaitP2pTime(int ms) {
        NetLogger.i(TAG, "set max wait p2p time ms = " + ms);
        // Forwards ms unchecked and without a readiness check, so it can be applied before init.
        return SetMaxWaitP2pTime(ms);
    }

    private static int sDisableP2p = 0;

    public static int setNetConnectType(int type) {
        NetLogger.i(TAG, "set net connect type. type = " + type);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // type is forwarded without range checking; only readiness is enforced.
        return SetNetConnectType(type);
    }

    // Interface接口
    // 会话结束
    public static int destroySession(@NonNull String noderName) {
        NetLogger.i(TAG, "destroySession sid = " + noderName);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The session id must be non-empty, the same key used by createSession and the per-session
        // calls.
        if (TextUtils.isEmpty(noderName)) {
            return NVDERR_INVALID_PARAM;
        }
        // The native call returns nothing, so the wrapper reports success once the Java checks
        // pass, whatever happens natively.
        DestroySession(noderName);

        return NVDERR_SUCCESS;
    }

    // 预连接
    public static int preConnect(String sid, int options) {
        NetLogger.i(TAG, "preConnect. sn=" + sid + " channelNo=" + options);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // Both checks reject before native code. For example, an empty sid or options -1 returns
        // 2, while options 0 is accepted.
        if (TextUtils.isEmpty(sid)) {
            return NVDERR_INVALID_PARAM;
        }
        if (options < 0) {
            return NVDERR_INVALID_PARAM;
        }
        return PreConnect(sid, options);
    }

    // 设置设备地址前缀
    public static int setDevicePrefix(String cc_id, String urlPrefix) {
        NetLogger.i(TAG, "setDevicePrefix. sn=" + cc_id + " prefix=" + urlPrefix);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // Both the id and the prefix must be non-empty; either one empty returns 2.
        if (TextUtils.isEmpty(cc_id) || TextUtils.isEmpty(urlPrefix)) {
            return NVDERR_INVALID_PARAM;
        }

        return SetDevicePrefix(cc_id, urlPrefix);
    }

    // Session会话接口
    // 发送音频
    // nb_channel  1: mono 2:stereo
    // sample_rate 16000、32000、48000
    public static int sendAudio(String sid, int type, long data, int data_len, long dts, int nb_channel, int sample_rate) {
        NetLogger.i(TAG, "send audio. sid=" + sid + " frameType=" + type + " frameData=" + data +
                " frameDataLen=" + data_len + " dts=" + dts + " nbChannle=" +
                nb_channel + " sampleRate=" + sample_rate);
        // Only readiness is checked. The frame bytes are referenced by the long data value rather
        // than a Java array, and data_len gives their length, so they must stay valid for the
        // duration of the call.
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        return SendAudio(sid, data, data_len, dts);
    }

    // 设置发送音频的参数
    // audioCodecType  0:AAC
    // audioChannelConfig  1: mono 2:stereo
    // sampleRate 16000、32000、48000
    public static int setSendAudioParam(String sid, int audioCodecType, int sampleRate, int sampleDepth,
            int audioChannelConfig) {
        NetLogger.i(TAG, "set send audio param. sid=" + sid + " audioCodecType=" + audioCodecType +
                " sampleRate=" + sampleRate + " sampleDepth=" + sampleDepth + " audioChannelConfig=" +
                audioChannelConfig);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The parameters go to native code unchanged, for example sampleRate 16000 and
        // audioChannelConfig 1, with no validation on the Java side.
        return SetSendAudioParam(sid, audioCodecType, sampleRate, sampleDepth, audioChannelConfig);
    }

    // 获取录像时间线
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int getRecordTimeline(@NonNull String noderName, long rangeStart, long rangeEnd) {
        NetLogger.i(TAG, "get record timeline. sid=" + noderName + " range(" + rangeStart + ", " +
                rangeEnd + ")");
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // An empty session id is rejected. rangeStart and rangeEnd are not compared, so a reversed
        // range reaches native code as given.
        if (TextUtils.isEmpty(noderName)) {
            return NVDERR_INVALID_PARAM;
        }

        // The int is only an error code; timeline entries correspond to
        // EventCallback.onRecordTimeline, which carries QHVCNetGodSeesRecordTimeline arrays.
        int ret = GetRecordTimeline(noderName, rangeStart, rangeEnd);
        if (ret != 0) {
            NetLogger.e(TAG, "get record timeline. ret=" + ret);
        }
        return ret;
    }

    // 获取多类型录像每天的存在信息
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int getRecordMultiTypeDay(@NonNull String nodename, int recordType) {
        NetLogger.i(TAG, "get record MultiType Day. sid=" + nodename + ",multi_flag:" + recordType);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(nodename)) {
            return NVDERR_INVALID_PARAM;
        }

        // recordType is passed unchecked. The day information itself matches the
        // onRecordMultiTypeDay callback, not this return value.
        int ret = GetRecordMultiTypeDay(nodename, recordType);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordMultiTypeDay. ret=" + ret);
        }

        return ret;
    }

    // 获取录像背景图
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int getRecordBackgroundImage(@NonNull String nodename, long timeStamp) {
        NetLogger.i(TAG, "get record MultiType Day. sid=" + nodename + ", timepointOfImage:" +
                timeStamp);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(nodename)) {
            return NVDERR_INVALID_PARAM;
        }

        // The image corresponds to onRecordBackgroundImage, which carries the bytes, a result code
        // and the timestamp actually used, which may differ from the requested one.
        int ret = GetRecordBackgroundImage(nodename, timeStamp);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordBackgroundImage. ret=" + ret);
        }

        return ret;
    }

    // 获取录像Timeline
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int getRecordMultiTypeTimeline(@NonNull String nodename, int recordType,
            long startTime, long endTime) {
        NetLogger.i(TAG, "get record MultiType timeline. sid=" + nodename + ",multi_flag:" +
                recordType + " range(" + startTime + ", " + endTime + ")");
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(nodename)) {
            return NVDERR_INVALID_PARAM;
        }

        // Like getRecordTimeline, but filtered by recordType. Its data matches
        // onRecordMultiTypeTimeline, and non-zero results are logged and passed back.
        int ret = GetRecordMultiTypeTimeline(nodename, recordType, startTime, endTime);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordMultiTypeTimeline. ret=" + ret);
        }

        return ret;
    }

    // 按类型获取录像时间线
    public static int getRecordTimelineWithType(@NonNull String noderName, int timelineType,
                                                long startTime, long endTime) {
        NetLogger.i(TAG, "getRecordTimelineWithType. sid=" + noderName + ", recordType= " +
                timelineType + " range(" + startTime + ", " + endTime + ")");
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(noderName)) {
            return NVDERR_INVALID_PARAM;
        }

        // This wrapper lacks @CheckResult, unlike its siblings, so lint will not flag an ignored
        // result. The error handling is otherwise the same.
        int ret = GetRecordTimelineWithType(noderName, timelineType, startTime, endTime);
        if (ret != 0) {
            NetLogger.e(TAG, "getRecordTimelineWithType,  ret=" + ret);
        }
        return ret;
    }

    // 录像seek， 指定位置播放
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int recordSeek(@NonNull String noderName, long position) {
        NetLogger.i(TAG, "record seek. sid=" + noderName + " position=" + position);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // A negative position is rejected; for example, -5 returns 2 while 0, the start, is
        // accepted. Completion matches the onSeekComplete callback.
        if (TextUtils.isEmpty(noderName) || position < 0) {
            return NVDERR_INVALID_PARAM;
        }

        int ret = RecordSeek(noderName, position);
        if (ret != 0) {
            NetLogger.e(TAG, "record seek. ret=" + ret);
        }
        return ret;
    }

    //录像暂停
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int recordPause(@NonNull String noderName) {
        NetLogger.i(TAG, "record pause. sid=" + noderName);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(noderName)) {
            return NVDERR_INVALID_PARAM;
        }

        // The paused state is later reported through onRecordPause; the return value only says
        // whether the request was accepted.
        int ret = RecordPause(noderName);
        if (ret != 0) {
            NetLogger.e(TAG, "record pause. ret=" + ret);
        }

        return ret;
    }

    //录像取消暂停
    @CheckResult
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static int recordCancelPause(@NonNull String noderName) {
        NetLogger.i(TAG, "record cancel pause. sid=" + noderName);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        if (TextUtils.isEmpty(noderName)) {
            return NVDERR_INVALID_PARAM;
        }

        // Pairs with recordPause on the same session id. The resumed state corresponds to
        // onRecordResume.
        int ret = RecordCancelPause(noderName);
        if (ret != 0) {
            NetLogger.e(TAG, "record cancel pause. ret=" + ret);
        }
        return ret;
    }

    // 设置录像播放速度
    @CheckResult
    @SuppressWarnings({"unused"})
    public static int setRecordPlaySpeed(@NonNull String noderName, double rate) {
        NetLogger.i(TAG, "set record play speed. sid=" + noderName + " rate=" + rate);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // Only the session id is validated before the rate is forwarded. The applied rate
        // corresponds to the onRecordPlaybackRate callback.
        if (TextUtils.isEmpty(noderName)) {
            return NVDERR_INVALID_PARAM;
        }

        int ret = SetRecordPlaySpeed(noderName, rate);
        if (ret != 0) {
            NetLogger.e(TAG, "set record play speed. ret=" + ret);
        }
        return ret;
    }

    //信令数据接收 ( worker thread )
    public static int receiveSignalingMessages(String data) {
        NetLogger.i(TAG, "receive signaling messages = " + data);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // An empty message is rejected with 2 before any encoding happens.
        if (TextUtils.isEmpty(data)) {
            return NVDERR_INVALID_PARAM;
        }

        // getBytes uses the platform default charset, which on Android is UTF-8, so native code
        // receives the UTF-8 bytes of the message.
        return OnLongLivedData(data.getBytes());
    }

    // 握手 ( worker thread )
    public static int handShake(String sn) {
        NetLogger.i(TAG, "handShake. sn=" + sn);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The serial number must be non-empty; readiness is checked first, so a not-ready state
        // returns 102 even for an empty sn.
        if (TextUtils.isEmpty(sn)) {
            return NVDERR_INVALID_PARAM;
        }

        return HandShake(sn);
    }

    // msg_name：动作指令名称
    public static int sendTrakerMessage(String noderName, String msgjson) {
        // A direct pass-through with no logging, readiness or argument checks; the JSON string is
        // forwarded as given.
        return SendTrakerMessage(noderName, msgjson);
    }

    // 设备id扩展开关
    public static int extendDeviceIdSwitch(int extend_deviceid_switch) {
        NetLogger.i(TAG, "extendDeviceIdSwitch. onoff=" + extend_deviceid_switch);
        // Forwarded without a readiness check, so the switch value can be set before init.
        return ExtendDeviceIdSwitch(extend_deviceid_switch);
    }

    //获取播放地址
    @CheckResult
    @SuppressWarnings({"unused"})
    public static String getPlayUrl(@NonNull String noderName) {
        NetLogger.i(TAG, "get play url. sid=" + noderName);
        // Both local rejections return null. Callers get no error code and cannot tell these cases
        // from a native null.
        if (!isGodseesInit()) {
            return null;
        }

        if (TextUtils.isEmpty(noderName)) {
            return null;
        }

        return GetPlayUrl(noderName);
    }

    // token校验结果告知设备
    @CheckResult
    public static int transferTokenToDevice(@NonNull String noderName,
            @Size(min = 0, max = 63) String token) {
        // The token is masked as *** in the log, so only its presence shows.
        NetLogger.i(TAG, "transfer token to device. sid=" + noderName + " token=" +
                (token != null ? "***" : "null"));
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // A null token is rejected, but an empty one passes, matching @Size(min = 0). The max of
        // 63 is a lint hint only and is not enforced at runtime.
        if (TextUtils.isEmpty(noderName) || token == null) {
            return NVDERR_INVALID_PARAM;
        }

        int ret = TransferTokenToDevice(noderName, token);
        if (ret != 0) {
            NetLogger.e(TAG, "transfer token to device. ret=" + ret);
        }
        return ret;
    }

    public static int mediaDataCallbackSwitch(String noderName, int onoff) {
        NetLogger.i(TAG, "media data callback switch. sid=" + noderName + " onoff=" + onoff);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The session id and onoff are not validated, unlike most session-level calls.
        return MediaDataCallbackSwitch(noderName, onoff);
    }

    //网络有变化时调用 ( worker thread )
    public static int networkChange(int network) {
        NetLogger.i(TAG, "network change");
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }
        // Passes the network value as the networkType of reconnect, with reason 1. Readiness is
        // checked again inside reconnect.
        return reconnect(NVDRECONNECT_REASON_NETWORK_CHANGE, network);
    }

    public static int reconnect(int reason, int networkType) {
        NetLogger.i(TAG, "reconnect. reason=" + reason + ",networkType: " + networkType);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // The handshake flag is derived from networkType. For example, networkType 2 calls
        // Reconnect(reason, 1), while networkType 0 or 3 calls Reconnect(reason, 0).
        int needHandshake = 0;

        if (networkType == 1 || networkType == 2) {
            needHandshake = 1;
        }
        return Reconnect(reason, needHandshake);
    }

    public static String getBaseCapcityKey() {
        // Returns the constant itself.
        return QHVCNET_DEVICE_BASE_CAPCITY_KEY;
    }

    public static int updateSecretKey(String nodename, int[] keys, String[] values,
            int secertIntervalSec) {
        NetLogger.i(TAG, "updateSecretKey, sn: " + nodename);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // Both arrays must be non-null, but their lengths are not compared. Any pairing of keys to
        // values is left to native code.
        if (TextUtils.isEmpty(nodename) || keys == null || values == null) {
            return NVDERR_INVALID_PARAM;
        }
        // Only the count of values is logged, so the value strings themselves never reach the log,
        // unlike the keys.
        NetLogger.i(TAG, "param sn=" + nodename + " keys=" + Arrays.toString(keys) +
                " values count=" + values.length + ",secretIntervalSec:" + secertIntervalSec);

        // The result is logged as success or failure and then returned unchanged.
        int ret = UpdateSecretKey(nodename, keys, values, secertIntervalSec);

        if (ret == NVDERR_SUCCESS) {
            NetLogger.i(TAG, "updateSecretKey  SUCCESS.");

        } else {
            NetLogger.e(TAG, "updateSecretKey failed, ret = " + ret);
        }
        return ret;
    }

    public static int setGodSeesRecordFileDownloadStatusCallbackInterval(int interval) {
        // The download-control wrappers from here on skip readiness checks and forward straight to
        // native code.
        return SetGodSeesRecordFileDownloadStatusCallbackInterval(interval);
    }

    public static int stopDownloadRecordFile(String fileKey, boolean fileEnd) {
        // The native call takes an int, so fileEnd true becomes 1 and false becomes 0.
        return StopDownloadRecordFile(fileKey, fileEnd ? 1 : 0);
    }

    public static int pauseDownloadRecordFile(String fileKey) {
        return PauseDownloadRecordFile(fileKey);
    }

    public static int resumeDownloadRecordFile(String fileKey) {
        return ResumeDownloadRecordFile(fileKey);
    }

    public static QHVCNetGodSeesDownloadRecordFileStatus getDownloadRecordFileStatus(
            String fileKey) {
        // Returns the native status object as-is; it is the same type passed to the download
        // progress and completion callbacks.
        return GetDownloadRecordFileStatus(fileKey);
    }

    public static int startDownloadRecordFile(String filekey, String clientKey, int localstart,
        int fileend, String appid, long rangestart, long rangeend, int errorstop, String userid,
                                              String nodename, String serialNumber, String authTokenId, String streamType) {
        // All thirteen arguments are forwarded in order. The fileKey given here identifies the
        // transfer for the pause, resume, stop and status calls and appears in the
        // onRecordFileDownload callbacks.
        return StartDownloadRecordFile(filekey, clientKey, localstart, fileend, appid, rangestart, rangeend, errorstop, userid,
                nodename, serialNumber, authTokenId, streamType);
    }

    public static int updateCC(String urlCC, String service) {
        NetLogger.i(TAG, "updateCC. cloudString=" + urlCC + ", service_area=" + service);
        if (!isGodseesInit()) {
            return NVDERR_GODSEES_NOT_INIT;
        }

        // Both strings are forwarded unchecked once the readiness check passes.
        return UpdateCC(urlCC, service);
    }


    public static String getDeviceFileDownloadUrl(String fileKey, String clientId, String appId,
            String userId, String serialNumber, String businessSign, String token,
            long rangeStart, long rangeEnd, int protocolType, int maxReconnectCount) {
        // As with transferTokenToDevice, the token is shown only as *** or null.
        NetLogger.i(TAG, "get device file download url. \nfilekey=" + fileKey + " \nclientId=" +
                clientId + " \nappId=" + appId + " \nuserId=" + userId + " \nserialNumber=" +
                serialNumber + " \nbusinessSign=" + businessSign + " \ntoken=" +
                (token != null ? "***" : "null") + " " +
                "\nrangeStart=" + rangeStart + " \nrangeEnd=" + rangeEnd + " " +
                "\nmaxReconnectCount=" +
                maxReconnectCount);
        if (!isGodseesInit()) {
            return null;
        }

        // Six fields must be non-empty, while clientId may be empty. Any one empty required field
        // returns null, the same as a not-ready state.
        if (TextUtils.isEmpty(fileKey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(businessSign) || TextUtils.isEmpty(
                token)) {
            return null;
        }

        return GetDeviceFileDownloadUrl(fileKey, clientId, appId, userId, serialNumber, businessSign, token, rangeStart, rangeEnd, protocolType, maxReconnectCount);
    }

    public static void enableTestEnvironment(boolean enable) {
        NetLogger.i(TAG, "enable test environment " + enable);
        // The native method returns void, so a call before init is dropped silently.
        if (!isGodseesInit()) {
            return;
        }
        EnableTestEnvironment(enable ? 1 : 0);
    }

    // 未初始化时原样返回数据长度
    public static long decryptMediaData(int type, String nodename, long addressData, long dataLen) {
        NetLogger.i(TAG, "decrypt media data");
        // Unlike other wrappers, a not-ready state returns a length instead of an error code. For
        // example, a dataLen of 1024 comes back as 1024, so the caller's media path keeps running
        // on the bytes at addressData.
        if (!isGodseesInit()) {
            return dataLen;
        }

        return DecryptMediaData(type, nodename, addressData, dataLen);
    }

    private static synchronized boolean isGodseesInit() {
        // isAuthOk is read even when initialization fails, so both problems can be logged in one
        // check.
        final boolean auth_ok = LocalServer.isAuthOk(); // use server
        final boolean init_ok = LocalServer.isInitialized() && sInit;  // use godsees
        if (!auth_ok) {
            NetLogger.e(TAG, "GodSees isGodseesInit, LocalServer auth failed.");
        }
        if (!init_ok) {
            NetLogger.w(TAG, "GodSees isGodseesInit init failed.");
        }

        // All three conditions must hold. For example, with auth OK but sInit false, a warning is
        // logged and the result is false.
        return init_ok && auth_ok;
    }

    private static void loadLibrary(Context context) {
        try {
            String classPath = "com.qihoo.livecloud.tools.LocalSoLoadManager";
            // Tries a loader class looked up by name through reflection and calls its static
            // loadLibrary(String). A missing class, a missing method or a failing invocation all
            // land in the catch below.
            Class<?> myClass = Class.forName(classPath);
            Method m = myClass.getMethod("loadLibrary", String.class);
            m.invoke(null, "localserver");
        } catch (Throwable ec) {
            NetLogger.i(TAG, "loadLibrary localserver failed by relinker, e=" + ec.getMessage());
            try {
                // Fallback path: System.loadLibrary maps "localserver" to liblocalserver.so on the
                // app's library path. A second failure is only logged.
                System.loadLibrary("localserver");
            } catch (Throwable e) {
                NetLogger.i(TAG, "loadLibrary localserver failed, e=" + e.getMessage());
            }
        }
    }

    /**
     * The native entry points below are private, so outside callers must go through the checked
     * wrappers above. Native code binds them by name and signature, so renaming one or changing
     * its parameters needs a matching change in the library.
     */
    private native static void EnableTestEnvironment(int enable);

    private native static String GetDeviceFileDownloadUrl(String fileKey, String clientId,
            String appId, String userId, String serialNumber, String businessSign, String token,
            long rangeStart, long rangeEnd, int protocolType, int maxReconnectCount);

    private native static int SetGodSeesRecordFileDownloadStatusCallbackInterval(int time_uinit_ms);

    private native static int StopDownloadRecordFile(String fileKey, int fileEnd);

    private native static int PauseDownloadRecordFile(String fileKey);

    private native static int ResumeDownloadRecordFile(String fileKey);

    private native static QHVCNetGodSeesDownloadRecordFileStatus GetDownloadRecordFileStatus(
            String fileKey);

    private native static int StartDownloadRecordFile(String filekey, String clientKey,
            int localstart, int fileend, String appid, long rangestart,
            long rangeend, int errorstop, String userid, String nodename,
            String serialNumber, String authTokenId, String streamType);

    private native static long DecryptMediaData(int type, String nodename, long data, long dataLen);

    private native static void SetNotifySwitch(int open);

    private native static int UpdateCC(String urlCC, String cloundservice);

    private native static int GetRecordMultiTypeTimeline(String nodename, int recordType,
            long rangeStart, long rangeEnd);

    private native static int GetRecordBackgroundImage(String nodename, long timepointOfImage);

    private native static int GetRecordMultiTypeDay(String nodename, int recordType);

    private native static int UpdateSecretKey(String nodename, int[] keys, String[] values,
            int secertIntervalSec);

    private native static int SetMaxWaitP2pTime(int ms);

    private native static int SetNetConnectType(int type);

    private native static int CoreOnAppStart(String appName, String appId, String appVer,
            String clientId, String accountId, String service,
            String urlCC, Map<String, Object> services);

    private native static int CreateSession(@NonNull String noderName, @NonNull String clientId,
            @NonNull String serviceName, @NonNull String userId, @NonNull String serialNumber,
            int deviceChannelNumber, String serviceSign, int sessionType,
            int authSign2, Map<String, Object> services);

    private native static int SetMonitorVideoState(int monitorVideoState);

    private native static int SetDeviceNetAddr(String sn, String ip, int port);

    private native static int Init(EventCallback callback);

    private native static void DestroySession(String noderName);

    private native static int PreConnect(String sid, int options);

    private native static int SetDevicePrefix(String cc_id, String urlPrefix);

    /**
     * Receives the encoded bytes from receiveSignalingMessages rather than a String.
     */
    private native static int OnLongLivedData(byte[] data);

    private native static int HandShake(String sn);

    private native static int SendAudio(String noderName, long frameData,
            int frameDataLen, long timestamp);

    private native static int SetSendAudioParam(String noderName, int audioCodecType,
            int sampleRate, int sampleDepth, int audioChannelConfig);

    private native static int GetRecordTimeline(String noderName, long rangeStart, long rangeEnd);

    private native static int RecordSeek(String noderName, long position);

    private native static int RecordPause(String noderName);

    private native static int RecordCancelPause(String noderName);

    private native static int SetRecordPlaySpeed(String noderName, double rate);

    private native static int SendTrakerMessage(String noderName, String msgjson);

    private native static int ExtendDeviceIdSwitch(int onoff);

    private native static int GetRecordTimelineWithType(String noderName, int recordType,
            long rangeStart, long rangeEnd);

    private native static int ConnectTpye(String sn, int connect_tpye);

    private native static String GetPlayUrl(String noderName);

    private native static int TransferTokenToDevice(String noderName, String token);

    private native static int MediaDataCallbackSwitch(String noderName, int onoff);

    /**
     * needHandshake is always 0 or 1, computed in reconnect.
     */
    private native static int Reconnect(int selReason, int needHandshake);

    private native static void setscheduleaddr(String cloudString);

    /**
     * Implemented by the caller and passed to init. Several methods are marked as running on
     * worker threads, so implementations should not assume the main thread. onSignallingSendData
     * is the only method that returns a value; the others are notifications keyed by session id
     * or, for downloads, by fileKey.
     */
    public interface EventCallback {
        // 验证信息 ( worker thread )
        // result:
        //    0 成功
        //    1 解析失败
        //    2 校验错误，无权限
        //    3 tokenId已过期，需重新创建会话
        @SuppressWarnings({"unused"})
        void onVerifyToken(String noderName, int result);

        // 会话销毁, 停止接收音视频数据 ( worker thread )
        void onSessionDestroy(String noderName);

        /**
         * 错误回调
         *
         * @param code 错误码
         */
        void onError(String noderName, int code);

        // 来自信令的视频质量数据
        void onVideoState(String noderName, String info);

        // 请求发送信令data 给云
        int onSignallingSendData(String noderName, String data);

        // 来自回调中心DirectData命令的数据 msg_name：动作指令名称  ( worker thread )
        void onTrackerMessage(String noderName, String msgjson);

        // 发送视频帧数据(可能包含音频) ( worker thread )
        // nal_length: 4字节nal头长度 (avcc->4 or annexb->3)
        // 备注:
        //    1. 如果是 annexb:
        //        I帧每个nal前添加 sps、pps(分别相同nal头) 和 I帧 3个帧,
        //        sps、pps 两帧的 pts 和 dts 都为 0
        //    2. 如果是 avcc:
        //        sps pps 用 avcC 封装,将 avcc->annexb 更方便
        void onFrameDataCallback(String noderName, int videoCodecType, long frameData,
                int frameDataLen, long ts, long pts, int type, long size);

        // 用户请求设备停止的原因
        void onUserRequestDeviceStop(String noderName, int reason, String info);

        // for QHTrans : 会话状态
        //session_state : 0 NEW 1 COMPLETE 2 ESTABLISHED 3 FAILED 4 CLOSED 5 CLOSING
        void onRtcSession(String noderName, int session_state);

        //录像时间线  ( worker thread )
        //timeLineList: 包含"start_unix_time" 和 "end_unix_time" 的json字符串
        void onRecordTimeline(String noderName,
                QHVCNetGodSeesRecordTimeline[] recordTimelineList);

        //多类型录像时间线  ( worker thread )
        void onRecordMultiTypeTimeline(String noderName,
                QHVCNetGodSeesRecordTimeline[] recordTimelineList);

        /**
         * 多类型录像每天的存在信息
         */
        void onRecordMultiTypeDay(String nodename, QHVCNetGodSeesRecordTimeline[] timeLine);

        //录像seek完成  ( worker thread )
        void onSeekComplete(String noderName);

        //录像播放完毕  ( worker thread )
        void onRecordPlayComplete(String noderName);

        //录像暂停  ( worker thread )
        void onRecordPause(String noderName);

        //录像继续播放  ( worker thread )
        void onRecordResume(String noderName);

        //录像更新当前播放点  ( worker thread )
        void onRecordUpdateCurrentTimestamp(String noderName, long timeStamp);

        //录像播放速度  ( worker thread )
        void onRecordPlaybackRate(String noderName, double rate);

        /**
         * 设备状态
         *
         * @param value 设备状态数据
         */
        void onDeviceBaseCapacityCallBack(String noderName, int value);

        /**
         * 录像文件下载进度
         *
         * @param fileKey 文件下载操作api xxxx_xxx_xxx_xxx_xxx_xxx_xxx_xxx_xxx_int64_int64_int
         */
        void onRecordFileDownloadProgress(String fileKey,
                QHVCNetGodSeesDownloadRecordFileStatus playStatus);

        /**
         * 录像文件下载完成
         *
         * @param fileKey 文件下载操作api xxxx_xxx_xxx_xxx_xxx_xxx_xxx_xxx_xxx_int64_int64_int
         * @param state   下载此录像文件的最终状态
         */
        void onRecordFileDownloadComplete(String fileKey, int state,
                QHVCNetGodSeesDownloadRecordFileStatus playStatus);

        /**
         * 录像背景图
         *
         * @param nodename  节点
         * @param code      结果
         * @param data      结果数据
         * @param timeStamp 返回自身的实际时间戳
         */
        void onRecordBackgroundImage(String nodename, int code, byte[] data, long timeStamp);
    }

}
