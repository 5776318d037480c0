/*
 * Static facade over GodSees that starts and stops the device-connection service, opens live,
 * record and download sessions to devices named by serial number, and routes signalling for them.
 * The signalling path depends on sUseInternalSignaling: 1 uses app-supplied send and receive
 * hooks, 2 uses MqttManager topics per device, and any other value uses GodSees tracker messages.
 * The data field of signalling JSON may be RC4-encrypted with cached per-id keys. Native events
 * enter QHVCNetGodSeesCallbackProxy, which finds the session's SessionInfo and posts the listener
 * call to the main thread. Call startService first, create a session before attaching its
 * listeners, and call stopService to clear listeners, pending callbacks and MQTT state.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.CheckResult;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.sdk.ServiceAreaConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.godsees.MqttManager;
import com.qihoo.videocloud.godsees.QHVCGodSeesRecordTimeline;
import com.qihoo.videocloud.godsees.QHVCGodSeesRecordTimelineDay;
import com.qihoo.videocloud.godsees.QHVCNetGodSeesDownloadRecordFileStatus;
import com.qihoo.videocloud.godsees.QHVCNetGodSeesRecordTimeline;
import com.qihoo.videocloud.mqtt.MqttHelper;
import com.qihoo.videocloud.utils.NetLogger;
import com.qihoo.videocloud.utils.QHVCToolUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.relaysign.LicenseManager;
import net.renrira.videocloud.relaysign.QHVCRelaySign;
import net.renrira.videocloud.relaysign.QHVCRelaySign.RelaySignData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one process holds a single service state, and the signalling mode,
 * session table and caches are shared by all callers. Base service start and stop are delegated to
 * QHVCNet, and this class adds the GodSees init and teardown around them.
 */
public class QHVCNetGodSees  extends QHVCNet {
	
    private static final String TAG = "QHVCNetGodSees";
	
	/**
	 * A decrypted signalling JSON whose "model" field equals this value goes to
	 * GodSees.receiveSignalingMessages. Any other model value is fanned out to every registered
	 * OnGodSeesSignallingReceiveDataListener, both in the MQTT path and in the tracker path.
	 */
	public static final String MODEL_NAME = "netsdk";
	
	/**
     * 初始化过程错误码.
     */
    @IntDef({QHVC_NET_GODSEES_ERROR_CODE_SUCCESS, QHVC_NET_GODSEES_ERROR_CODE_FAILED,
             QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM, QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR,
             QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QHVCNetGodSeesErrorCode {};

    /**
     * These error values reach callers through return values and completion listeners. The value 2
     * (INVALID_PARAM) is also returned as a bare literal by destroyGodSeesSession for an empty id
     * and by getGodSeesRecordBackgroundImage for a non-positive time. The value 3 is what the
     * signalling entry points return when the current mode does not handle the call.
     */
    public static final int QHVC_NET_GODSEES_ERROR_CODE_SUCCESS = 0;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_FAILED = 1;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM = 2;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR = 3;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_SUBSCRIBE_ERROR = 103;
    /**
     * Code 104 is passed to the startService completion listener when the MQTT client reports
     * onConnectFail before any other outcome has been delivered.
     */
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR = 104;
    /**
     * Code 105 comes from the 30-second timer armed by servicesCompletionCheckTimerInit. It fires
     * only when neither connect success nor connect failure has arrived first.
     */
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR = 105;
    
    /**
     * 最大重连次数-整形
     */
    public static final String QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT = "QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT";

    /**
     * 选择拉流码流
     */
    public static final String QHVC_NET_GODSEES_KEY_STREAM_TYPE = "QHVC_NET_GODSEES_KEY_STREAM_TYPE";

    /**
     * 选择播放器适用接收数据方式
     */
    public static final String QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE = "QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE";
    /**
     * 点播回放下载录像数据
     */
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_FILE_DOWNLOAD = 3;

    /**
     * 创建直播录像会话类型.
     */
    @IntDef({QHVC_NET_GODSEES_SESSION_TYPE_LIVE, QHVC_NET_GODSEES_SESSION_TYPE_RECORD})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesSessionType {};

    /**
     * The session type is forwarded unchanged to GodSees.createSession as sessionType. Download
     * sessions use value 3, which is not part of this IntDef and is only reached through the
     * download API.
     */
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_LIVE = 1;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_RECORD = 2;


    /**
     * 录像数据类型.
     */
    @IntDef({QHVC_NET_GODSEES_RECORD_DATA_TYPE_NORMAL, QHVC_NET_GODSEES_RECORD_DATA_TYPE_PICTURE_CHANGE,
             QHVC_NET_GODSEES_RECORD_DATA_TYPE_INTELLIGENT})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRecordDataType {}

    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_NORMAL = 0;
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_PICTURE_CHANGE = 1;
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_INTELLIGENT = 2;

    /**
     * 网络连接类型.
     */
    @IntDef(flag = true , value = {QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_P2P, QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_RELAY,
            QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_DIRECT_IP})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesNetConnectType {};

    /**
     * These are bit flags (flag = true), so callers may combine them with OR: 1|2|4 = 7 allows all
     * three. updateGodSeesColudControl masks the user choice with the cloud-control array, and
     * handShake falls back to 3, which is P2P|RELAY.
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_P2P = 1;
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_RELAY = 2;
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_DIRECT_IP = 4;

    @IntDef({QHVC_NET_GODSEES_SESSION_SUCCESS, QHVC_NET_GODSEES_SESSION_BE_USED,
            QHVC_NET_GODSEES_SESSION_REJECT, QHVC_NET_GODSEES_SESSION_TIMEOUT,
            QHVC_NET_GODSEES_SESSION_NO_SUPPORT_SPY_RTC, QHVC_NET_GODSEES_SESSION_UNKNOWN_RES})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRtcSessionType {}

    /**
     * These result codes arrive through onRtcSession and are passed unchanged to
     * OnGodSeesRtcSessionListener.onGodSeesRtcSession as its result argument.
     */
    public static final int QHVC_NET_GODSEES_SESSION_SUCCESS = 1;
    public static final int QHVC_NET_GODSEES_SESSION_BE_USED = 2;
    public static final int QHVC_NET_GODSEES_SESSION_REJECT = 3;
    public static final int QHVC_NET_GODSEES_SESSION_TIMEOUT = 4;
    public static final int QHVC_NET_GODSEES_SESSION_NO_SUPPORT_SPY_RTC = 5;
    public static final int QHVC_NET_GODSEES_SESSION_UNKNOWN_RES = 50;

    /**
     * 视频码率等级
     */
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_MAIN = 1;
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_DEPUTY = 2;
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_THIRD = 3;

    /**
     * Main (1) is the default stream type in startGodSeesDownloadRecordFileByProductId whenever
     * the options map lacks QHVC_NET_GODSEES_KEY_STREAM_TYPE or holds a value objectToInt cannot
     * read.
     */
    @IntDef({QHVC_NET_GODSEES_STREAM_TYPE_MAIN, QHVC_NET_GODSEES_STREAM_TYPE_DEPUTY, QHVC_NET_GODSEES_STREAM_TYPE_THIRD})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesStreamType {

    }

	/**
	 * 解码规则
	 */
    @IntDef({QHVC_NET_GODSEES_DECRYPTION_RULES_NONE, QHVC_NET_GODSEES_DECRYPTION_RULES_XOR, QHVC_NET_GODSEES_DECRYPTION_RULES_RC4})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesDecryptionRules {

    }
	/**
	 * 无解码
	 */
	public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_NONE = 0;
	/**
	 * xor解码方式
	 */
	public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_XOR = 1;
	/**
	 * rc4解码方式
	 */
	public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_RC4 = 2;

    /**
     * 信令加密算法
     */
    @IntDef({QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE, QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesEncryptAlgoType {}

    /**
     * encryptMsg writes the cached algorithm into the "algo" field and encrypts only when it
     * equals 1 (RC4). With 0, a missing cache entry or any other value, the payload stays plain.
     * decryptMsg likewise decrypts only when "algo" is 1.
     */
    private static final int QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE = 0;
    private static final int QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4 = 1;

    /**
     * 创建会话可选项的key
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CreateGodSeesSessionOptionsKey{}

	/**
     * 下载录像数据时可选项的key
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface GodSeesDownloadRecordFileOptionKey{}
    
    
    /**
	 * 播放器接收数据方式：解码后回调
	 */
	public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK = 1;
    /**
	 * 播放器接收数据方式：flv回调
	 */
	public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_FLV = 2;

    /**
     * These source-retention IntDefs only drive lint checks at call sites. The values themselves
     * travel to GodSees through the options map under
     * QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE.
     */
    @IntDef({QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK, QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_FLV})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesPlayerReceiveDataMode {

    }
    /**
     * Source-only lint annotation for talk-mode arguments. The half-duplex and full-duplex values
     * are 1 and 2.
     */
    @IntDef({QHVC_NET_GODSEES_TALLK_MODE_HALF_DUPLEX, QHVC_NET_GODSEES_TALLK_MODE_FULL_DUPLEX})
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesTalkMode {

    }

    /**
     * 半双工对讲
     */
    public static final int QHVC_NET_GODSEES_TALLK_MODE_HALF_DUPLEX = 1;
    /**
     * 全双工对讲
     */
    public static final int QHVC_NET_GODSEES_TALLK_MODE_FULL_DUPLEX = 2;

    /**
     * 相机状态改变回调
     */
    public interface OnGodSeesVideoStateListener {

        void onGodSeesVideoState(String sessionId, String info);
    }

    // 信令方式：1 外部信令，2 MQTT内部信令，其他 tracker
    private static int sUseInternalSignaling = 3;

    /**
     * errCode is 0 when the URL is ready. It is -1 when the MQTT topic subscription fails, in
     * which case the URL is still passed. It is the verification error code with a null URL when
     * the product-id signature fetch fails.
     */
    public interface onGetDeviceFileDownloadUrlListener {

        void onCompletion(int errCode, String url);
    }

    /**
     * 收到token校验后回调
     */
    public interface OnGodSeesPullStreamSucceedListener {

        void onGodSeesPullStreamSucceed(String sessionId, int result);
    }

    /**
     * 开始录像回调
     */
    public interface OnGodSeesRecordResumeListener {

        void onGodSeesRecordResume(String sessionId);
    }

    /**
     * 录像暂停回调
     */
    public interface OnGodSeesRecordPauseListener {

        void onGodSeesRecordPause(String sessionId);
    }

    /**
     * 查询按天回调
     */
    public interface OnGodSeesRecordTimelineByDayListener {

        void onGodSeesRecordTimeline(String sessionId, QHVCGodSeesRecordTimelineDay[] data, int recordType);
    }

    /**
     * 查询高级回调
     */
    public interface OnGodSeesRecordTimelineByTypeListener {

        void onGodSeesRecordTimeline(String sessionId, QHVCGodSeesRecordTimeline[] data,int recordType);
    }

    /**
     * 查询按时间回调
     */
    public interface OnGodSeesRecordTimelineListener {

        void onGodSeesRecordTimeline(String sessionId, QHVCNetGodSeesRecordTimeline[] data);
    }

    /**
     * 实时更新时间轴回调
     */
    public interface OnGodSeesRecordUpdateCurrentTimestampListener {

        void onGodSeesRecordUpdateCurrentTimestamp(String sessionId, long currentTimestamp);
    }

    /**
     * seek完成回调
     */
    public interface OnGodSeesSeekCompleteListener {

        void onGodSeesSeekComplete(String sessionId);
    }

    /**
     * 倍速完成回调
     */
    public interface OnGodSeesRecordPlaybackRateListener {

        void onGodSeesRecordPlaybackRate(String sessionId, double playbackRate);
    }

    /**
     * 播放完成回调
     */
    public interface OnGodSeesRecordPlayCompleteListener {

        void onGodSeesRecordPlayComplete(String sessionId);
    }

    /**
     * 相机错误回调
     */
    public interface OnGodSeesErrorListener {

        void onGodSeesError(String sessionId, int errorCode);
    }

    public interface OnGodSeesRtcSessionListener {

        void onGodSeesRtcSession(String sessionId, int result);
    }

    /**
     * 被相机停止回调
     */
    public interface OnGodSeesUserRequestDeviceStopListener {

        void onUserRequestDeviceStop(String sessionId, int errCode, String msg);
    }

    /**
     * 帧数据接受回调
     */
    public interface OnGodSeesReceiveFrameDataListener {

        void onGodSeesReceiveFrameData(String sessionId, int frameType, long timestamp, int codecType, long pts,
                long dts, int frameLength, long sequence);
    }

    /**
     * 关闭回调
     */
    public interface OnGodSeesDestroyListener {

        void onGodSeesDestroyListener(String sessionId);
    }

    public interface OnGodSeesRecordBackgroundImageDataListener {

        void onRecordBackgroundImageData(String sessionId, int errCode, byte[] data, long timePointOfImage);
    }

    public interface OnGodSeesDownloadRecordFileListener{
        /** 下载录像文件的进度回调
         * @param sessionId
         * @param downloadRecordFileStatus
         */
        void onRecordFileDownloadProgress(String sessionId, QHVCNetGodSeesDownloadRecordFileStatus downloadRecordFileStatus);
        /** 下载录像文件的完成回调
         * @param sessionId
         * @param errCode ERROR_CODE.OK-----下载完成
         *                  其他错误值-----下载失败。
         * @param downloadRecordFileStatus
         */
        void onRecordFileDownloadComplete(String sessionId, int errCode, QHVCNetGodSeesDownloadRecordFileStatus downloadRecordFileStatus);
    }

    /**
     * 发出信令回调
     */
    public interface OnGodSeesSignallingSendDataListener {

        /**
         * The int returned here is handed back to GodSees as the result of onSignallingSendData.
         * In MQTT mode the listener installed by internalSignalingInit returns
         * MqttManager.sendData's value.
         */
        int onGodSeesSignallingSendData(String destId, String data);
    }

    /**
     * 接收信令回调
     */
    public interface OnGodSeesSignallingReceiveDataListener {

        /**
         * The single argument, named sessionId, actually carries the whole decrypted signalling
         * message text whose "model" is not MODEL_NAME.
         */
        int onGodSeesSignallingReceiveData(String sessionId);
    }

    /**
     * Completion of startService and of download start. For MQTT mode, the guard flag
     * isGodSeesServicesCallBacked makes it fire at most once, from connect success, connect
     * failure or the wait timeout, whichever comes first.
     */
    public interface OnGodSeesCompletionListener {

        void onSuccess();
        void onFailed(int errCode, String errMsg);
    }

    /**
     * The callers in this class use RelaySignData as T. On success the data has already been
     * stored in LicenseManager under the serial number.
     */
    public interface OnpreVerifySignatureCompletionListener<T> {
        void onSuccess(T t);
        void onFailed(int errCode, String errMsg);
    }

    /**
     * The callers use Integer as T, and onSuccess always receives 0 because it is only called when
     * createGodSeesSession returned 0.
     */
    public interface OnCreateSessionCompletionListener<T> {
        
        void onSuccess(T t);
        void onFailed(int errCode, String errMsg);
    }
    
    /**
     * Internal adapter used by fetchLicence. The data argument is always passed as "", and t
     * carries the RelaySignData from the cache or from a fresh signature fetch.
     */
    private interface OnCommonListener {
        
        void onSuccess(String data, Object t);
        void onFailed(int errCode, String errMsg);
    }


    /**
     * This is created once by the first successful startService and kept across stopService. Its
     * Handler posts on the main looper, so every posted session callback runs on the UI thread.
     */
    private static QHVCNetGodSeesCallbackProxy sQHVCNetGodSeesCallbackProxy = null;

    /**
     * This listener is set by internalSignalingInit in MQTT mode, or by
     * setOnGodSeesSignallingSendDataListener in mode 1, and it is nulled by stopService. When it
     * is null, onSignallingSendData returns -1 without sending.
     */
    private static OnGodSeesSignallingSendDataListener sOnGodSeesSignallingSendDataListener = null;
    /**
     * A plain ArrayList with no locking of its own. add, remove and the dispatch loops all run
     * while holding the QHVCNetGodSees class lock, and each iteration relies on that lock.
     */
    private static List<OnGodSeesSignallingReceiveDataListener> sOnGodSeesSignallingReceiveDataListeners = new ArrayList<OnGodSeesSignallingReceiveDataListener>();

    /**
     * Per-session bundle of listeners. The instance also serves as the Handler token for runnables
     * posted for that session, so removeRunnableByToken(sessionInfo) cancels only that session's
     * pending callbacks.
     */
    private static class SessionInfo {

        OnGodSeesDownloadRecordFileListener downloadRecordFileListener;
        OnGodSeesVideoStateListener videoStateListener;
        OnGodSeesDestroyListener godSeesDestroyListener;
        OnGodSeesErrorListener errorListener;
        OnGodSeesRecordBackgroundImageDataListener recordBackgroundImageDataListener;
        OnGodSeesPullStreamSucceedListener verifyTokenListener;
        OnGodSeesRecordTimelineListener recordTimelineListener;
        OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener;
        OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener;
        OnGodSeesSeekCompleteListener seekCompleteListener;
        OnGodSeesRecordPlayCompleteListener recordPlayCompleteListener;
        OnGodSeesReceiveFrameDataListener frameDataListener;
        OnGodSeesRecordPauseListener recordPauseRespondListener;
        OnGodSeesRecordResumeListener recordResumeRespondListener;
        OnGodSeesRecordTimelineByDayListener recordTimelineByDayListener;
        OnGodSeesRecordTimelineByTypeListener recordTimelineByTypeListener;
        OnGodSeesRtcSessionListener rtcSessionListener;
        OnGodSeesUserRequestDeviceStopListener userRequestDeviceStopListener;
        /**
         * Device serial number copied at session creation. onSessionDestroy uses it to unsubscribe
         * the device's MQTT topic.
         */
        String sn;
        public SessionInfo() {

        }

        /**
         * This clears listeners but keeps the object in sSessionInfoMap. Runnables already queued
         * still find the entry, see null listeners and do nothing.
         */
        public void reset() {

            verifyTokenListener = null;
            recordTimelineListener = null;
            recordUpdateCurrentTimestampListener = null;
            recordPlaybackRateListener = null;
            seekCompleteListener = null;
            recordPlayCompleteListener = null;
            videoStateListener = null;
            errorListener = null;
            frameDataListener = null;
            recordPauseRespondListener = null;
            recordResumeRespondListener = null;
            rtcSessionListener = null;
            userRequestDeviceStopListener = null;
            godSeesDestroyListener = null;
            recordBackgroundImageDataListener = null;
            downloadRecordFileListener = null;
            sn = null;
        }
    }
    /**
     * Keyed by session id. Entries are replaced on each successful create or download start,
     * removed when a download completes or stops, and cleared by stopService. Setters and
     * callbacks silently skip ids with no entry.
     */
    private static ConcurrentHashMap<String, SessionInfo> sSessionInfoMap =
            new ConcurrentHashMap<String, SessionInfo>();
    /**
     * This is non-null only while MQTT-mode startup is waiting. Connect success, connect failure
     * and stopService all cancel the pending timeout message and drop the handler.
     */
    private static Handler servicesCallbackCheckHander = null;
    /**
     * This is reset to false when the timer is armed. Whichever of connect success, connect
     * failure or timeout runs first sets it true, which stops the other two from calling the
     * completion listener again.
     */
    private static boolean isGodSeesServicesCallBacked = false;
    private static final int MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE = 1000;
    /**
     * 30000 ms, the delay after which the handler reports code 105 if MQTT has not answered.
     */
    private static final int MQTT_CONNECT_WAIT_TIME = 30000; //30 second

	/**
	 * Maps an id to a HashMap holding the key-index array under "indexs" and the key array under
	 * "values". Every read and write synchronizes on this map object.
	 */
	private static HashMap<String, HashMap> streamKeysCache = new HashMap<String, HashMap>();
	private static String kQHVCNetGodSeesStreamKeysCacheMapIndex = "indexs";
	private static String kQHVCNetGodSeesStreamKeysCacheMapValue = "values";
	/**
	 * Filled by onDeviceBaseCapacityCallBack with the session id as key. encryptMsg reads it with
	 * the "sn" value from the outgoing message as the key.
	 */
	private static HashMap<String, Integer> encryptAlgoCache = new HashMap<String, Integer>();
	
	/**
	 * JSON field names of signalling messages: "sn" is the id used to look up keys, "index" is the
	 * key index, "algo" is the algorithm, "bc" is the base-capacity marker, and "data" is the
	 * payload that gets encrypted.
	 */
	private static String QHVCNET_KEY_SN = "sn";
	private static String QHVCNET_KEY_INDEX = "index";
	private static String QHVCNET_KEY_ALGO = "algo";
	private static String QHVCNET_KEY_BASE_CAPCITY = "bc";
	private static String QHVCNET_KEY_DATA = "data";

    //设置NetConnectType的临时变量(-1表示没有调setGodSeesNetworkConnectType接口设置)
    private static int settingNetworkConnectType = -1;
    //设置P2PMaxWaitTime的临时变量(-1表示没有调setGodSeesP2PConnectionSucceedMaxWaitTime接口设置)
    private static int settingP2PMaxWaitTime = -1;
    /**
     * Per-serial prefixes from setGodSeesDevicePrefix. upDateDevicePrefix prefers them over any
     * prefix passed in.
     */
    private static Map<String, String> prefixList = new HashMap<>();
    private static Map<String, Integer> deviceLLSupportList = new HashMap<>();

	/**
	 * Serial number to connect-type flags, filled only by setGodSeesDeviceSupportSignalling. In
	 * MQTT mode, a device present here gets MQTT routing and subscription, and handShake uses its
	 * flags instead of the default 3.
	 */
	static Map<String, Integer> connectTypeMap = new HashMap<String, Integer>();

    /**
     * Thin pass-through to GodSees.coreOnAppStart. startService calls GodSees.coreOnAppStart
     * itself with values taken from the SDK config.
     */
    public static int coreOnAppStart(String deviceId, String platform, String version,
            String osVersion, String packageName, String brand, String dataPath,
            Map<String, Object> options) {
        return GodSees.coreOnAppStart(deviceId, platform, version, osVersion, packageName, brand,
                dataPath, options);
    }

    /**
     * Maps null or empty input to "", so the native start call never receives null for these
     * strings.
     */
    private static synchronized String checkParam(String param) {

        return TextUtils.isEmpty(param)? "" : param;
    }
    
    /**
     * Ignored in mode 1, because external signalling receives through receiveGodSeesSignallingData
     * instead. The contains check keeps the same listener from being registered twice and called
     * twice per message.
     */
    public static synchronized void addOnGodSeesSignallingReceiveDataListener(OnGodSeesSignallingReceiveDataListener l) {
    	
    	 NetLogger.v(TAG, "[use internal signaling] addOnGodSeesSignallingReceiveDataListener listener = "
    	            + l + " UseInternalSignaling= " + sUseInternalSignaling);
    	 
    	 if (sUseInternalSignaling != 1) {
    		 if (!sOnGodSeesSignallingReceiveDataListeners.contains(l)) {
    			 sOnGodSeesSignallingReceiveDataListeners.add(l);
    		 }
    	 }
    }

    /**
     * In mode 1 this does nothing, matching the add method, which never registers listeners in
     * that mode.
     */
    public static synchronized void removeOnGodSeesSignallingReceiveDataListener(OnGodSeesSignallingReceiveDataListener l) {

        NetLogger.v(TAG, "[use internal signaling] removeOnGodSeesSignallingReceiveDataListener listener = "
                + l + " UseInternalSignaling= " + sUseInternalSignaling);

        if (sUseInternalSignaling != 1) {
            sOnGodSeesSignallingReceiveDataListeners.remove(l);
        }
    }

    /**
     * 解密算法
     * @param saeedId
     * @param streamData
     * @param streamLength
     * @param streamType
     * @return
     */
    public static long decryptGodSeesMediaDataWithSecretKey(int saeedId,
            String streamData,
            long streamLength,
            long streamType) {
        // Pass-through to GodSees.decryptMediaData. The key cache in this class is not consulted
        // here.
        return GodSees.decryptMediaData(saeedId, streamData, streamLength, streamType);
    }

    /**
     * 接收信令数据
     * @param data 信令数据
     * @return 错误值ERROR_CODE。0为成功，其他为错误
     */
    public static int receiveGodSeesSignallingData(String data) {
    	NetLogger.v(TAG, "receiveGodSeesSignallingData msg = " + data + " UseInternalSignaling= " +
                sUseInternalSignaling);
    	
    	// Only external signalling (mode 1) feeds messages in here. The text is run through
    	// decryptSignallingData before GodSees parses it, and any other mode gets 3 without the
    	// message being processed.
    	if (1 == sUseInternalSignaling) {
            String msg = decryptSignallingData(data);
            return GodSees.receiveSignalingMessages(msg);
        }

        NetLogger.w(TAG, "do nothing. useInternalSignaling= " + sUseInternalSignaling);
        return 3;
    	
    }

    /**
     * 发送信令数据
     * @param sn 目标id
     * @param data 信令数据
     * @return 错误值ERROR_CODE。0为成功，其他为错误
     */
	public static  synchronized int requestGodSeesSignallingSendData(String sn, String data) {
		
		 NetLogger.v(TAG, "[use internal signaling] requestGodSeesSignallingSendData sn = " + sn +
                 "data = " + data + " UseInternalSignaling= " + sUseInternalSignaling);
		 
		// Routing example: in mode 2 with the serial in connectTypeMap, the message goes over
		// MQTT. In mode 2 without that entry, or in mode 3, it goes through
		// GodSees.sendTrakerMessage. Only mode 1 returns 3 unsent. The payload is encrypted in
		// both sending branches.
		if (2 == sUseInternalSignaling  && connectTypeMap.containsKey(sn)) {
			
			data = encryptSignallingMsg(data);
			return MqttManager.sendData(sn, data);
			
		} else if(1 != sUseInternalSignaling) {
			data = encryptSignallingMsg(data);
			return GodSees.sendTrakerMessage(sn, data);
		}
		
		return 3;
	}

    /**
     * An empty id returns 2 without calling GodSees. The SessionInfo entry is not removed here,
     * and the listener cleanup happens later in onSessionDestroy when GodSees reports the destroy.
     */
    public static synchronized int destroyGodSeesSession(@NonNull String sessionId) {
    	
    	NetLogger.v(TAG, "destory listener manager object. sessionId = " + sessionId);
    	int ret = 2;
    	if (!TextUtils.isEmpty(sessionId)) {
    		ret = GodSees.destroySession(sessionId);
    	}
    	return ret;
    }

    /**
     * Starts only the base QHVCNet service. It creates no callback proxy and does not call
     * GodSees.init, so sessions need startService instead.
     */
    @Deprecated
    public static synchronized boolean startLocalServer(Context context, String appId, String appKey, String machineId, Map<String, Object> options) {
    	
    	return QHVCNet.startService(context, appId, appKey, machineId, options);
    }

	/**
	 * Returns true only if both QHVCNet.startService and GodSees.init (returning 0) succeed. The
	 * completion listener may be called synchronously before return, or later from the MQTT client
	 * or the timeout handler in mode 2.
	 */
	public static synchronized boolean startService(Context context, String appId, String appKey, String machineId, Map<String, Object> options, OnGodSeesCompletionListener completionListener) {
    	
		boolean bRet = false;
		
		// If the base service fails, the method returns false at once and the completion listener
		// is never called, in any mode.
		if (!QHVCNet.startService(context, appId, appKey, machineId, options)) {
			return bRet;
		}
		
        if (null == sQHVCNetGodSeesCallbackProxy) {
            sQHVCNetGodSeesCallbackProxy = new QHVCNetGodSeesCallbackProxy();
        }
        
        // The mode defaults to 3 (tracker) and is overwritten only when this option is present and
        // non-null. The value must be an Integer for the cast. The field is not reset by
        // stopService, so a later start without the option keeps the previous mode.
        if (null != options && options.containsKey("qhvc_net_param_use_internal_signaling")) {
            Object signalType = options.get("qhvc_net_param_use_internal_signaling");
            if (null != signalType) {
                sUseInternalSignaling = (Integer)signalType;
                NetLogger.w(TAG, "QHVC_NetGodSeeds sUseInternalSignaling:" + sUseInternalSignaling);
            } else {
                NetLogger.w(TAG,"QHVC_NET_PARAM_USE_INTERNAL_SIGNALING param invalid");
            }
            
        }
        
        boolean enableStatistic = true;
        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
        if (null != config) {
            // MQTT mode arms the 30 s timeout before starting the client, so that a connect result
            // arriving quickly finds the handler and cancels it. internalSignalingInit receives
            // the application context so the MQTT client does not hold an Activity.
            if (2 == sUseInternalSignaling) {
            	servicesCompletionCheckTimerInit(completionListener);
            	internalSignalingInit(context.getApplicationContext(), machineId, completionListener);
            } else if (1 != sUseInternalSignaling) {
            	 // 外部信令方式在下方统一回调
            }
            
            // Statistics default to on when there is no SDK config. In that case coreOnAppStart is
            // skipped, and so is the MQTT setup.
            enableStatistic = config.getEnableStats();
            String deviceId = machineId;
            String platform = "android";
            String version = config.getAppVersion();
            String model = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE + "_" + Build.BRAND + "_" + model;
            String serverUrl = config.getControlUrl();

            // appKey is passed in the packageName slot, the model in the brand slot, and the
            // control URL in the dataPath slot of coreOnAppStart. Every string except platform and
            // osVersion goes through checkParam.
            GodSees.coreOnAppStart(checkParam(deviceId), platform, checkParam(version),
                    osVersion, checkParam(appKey), model, checkParam(serverUrl), options);
        }
        
        // The proxy must exist before init, because GodSees delivers all session events and
        // tracker messages through it.
        int ret = GodSees.init(sQHVCNetGodSeesCallbackProxy);
        if (ret == 0) {
        	bRet = true;
        }
        // Cloud control, statistics switch and schedule address are pushed even when init failed;
        // only bRet records the failure.
        updateCC();
        GodSees.setNotifySwitch(enableStatistic);
        
        GodSees.setScheduleAddr(ServiceAreaConfig.getScheduleUrl());
        
        // Mode 1 reports success regardless of bRet, and it also marks the service as called back
        // so a stale MQTT callback cannot report later. Mode 2 reports nothing here. Other modes
        // report the GodSees init result.
        if (sUseInternalSignaling == 1) {
        	
            isGodSeesServicesCallBacked = true;
            if (null != completionListener) {
            	NetLogger.i(TAG, "OnGodSeesCompletionListener onSuccess. sUseInternalSignaling: false");
                completionListener.onSuccess();
            }
        } else if (2 != sUseInternalSignaling && null != completionListener) {
            if (bRet) {
                NetLogger.i(TAG, "startService QHVCNET_CONNECT_SERVICE_TYPE_TRACKER: completionListener.onSuccess()");
                completionListener.onSuccess();
            } else {
                completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_FAILED, "GodSees init failed");
            }
        }
		return bRet;
	}

    /**
     * 以下接口废弃-->使用stopService接口
     */
    @Deprecated
    public static synchronized void stopLocalServer() {
        stopService();
    }
    
    /**
     * 服务停止
     */
    public static synchronized void stopService() {
    	
    	 // The pending timeout is cancelled first, so it cannot report 105 after the service is
    	 // stopped.
    	 if (null != servicesCallbackCheckHander) {
    		 servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
    		 servicesCallbackCheckHander = null;
	     }

    	// The MQTT client is destroyed only in mode 2, using the context stored by QHVCNet, and
    	// this happens before QHVCNet.stopService runs.
    	if (2 == sUseInternalSignaling) {
			MqttManager.destory(QHVCNet.sContext);
		}
    	
    	// Each SessionInfo is reset under its own lock, the same lock onSessionDestroy takes, so a
    	// destroy callback running at the same time does not interleave with the reset.
    	Collection<SessionInfo> sessionInfos = sSessionInfoMap.values();
    	for (SessionInfo sessionInfo : sessionInfos) {
    		
    		if (null != sessionInfo) {
    			synchronized(sessionInfo) {
    				
    				sessionInfo.reset();
    			}
			}
		}
    	
    	// Clearing the map makes any runnable still queued find no entry. Removing callbacks with
    	// a null token then drops every pending runnable and message on the proxy's Handler.
    	sSessionInfoMap.clear();
    	sOnGodSeesSignallingSendDataListener = null;
    	
    	if (null != sQHVCNetGodSeesCallbackProxy) {
    		sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(null);
    	}

        // The license cache is destroyed only when it holds a list, so signatures fetched by
        // product id must be fetched again after a restart.
        if(LicenseManager.getInstance().getLicenseList() != null){
            LicenseManager.getInstance().destory();
        }
    	
    	// The base service is stopped before GodSees is torn down. The proxy object itself is kept
    	// for reuse by the next startService.
    	QHVCNet.stopService();
    	GodSees.destory();
    }
	
    /**
     * Sets up MQTT signalling. It installs a send listener that forwards to MqttManager.sendData
     * under the class lock, then creates and initialises the MQTT client with a listener that
     * reports the startup outcome and dispatches incoming messages.
     */
    private static void internalSignalingInit(final Context context, final String devId,
                                        final OnGodSeesCompletionListener completionListener) {
    	
    	sOnGodSeesSignallingSendDataListener = new OnGodSeesSignallingSendDataListener() {
			
			@Override
			public int onGodSeesSignallingSendData(String destId, String data) {
				
				synchronized(QHVCNetGodSees.class) {
					return MqttManager.sendData(destId, data);
				}
			}
		};
		
		// The MQTT client is created before enableLog and init. Logging is turned on whenever the
		// LocalServer log level is non-zero.
		MqttManager.create();
        MqttManager.enableLog(LocalServer.getLogLevel() != 0);
        MqttManager.init(context, devId, new MqttHelper.MsgListener() {

            @Override
            public void onConnectComplete(boolean reconnect, String uri) {
                NetLogger.d("tmq", "mqtt onConnectComplete");
                
                // Only the first outcome reaches the completion listener. Later reconnects set the
                // flag again but do not call onSuccess a second time.
                if (!isGodSeesServicesCallBacked) {
                	 if (null != completionListener) {
                		 NetLogger.i(TAG, "OnGodSeesCompletionListener onSuccess. sUseInternalSignaling: true.");
                         completionListener.onSuccess();
                     }
				}
                
                isGodSeesServicesCallBacked = true;
                // The timeout handler is cancelled and dropped, so it cannot turn a successful
                // connect into a 105 failure 30 s later.
                if (null != servicesCallbackCheckHander) {
                	servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
                	servicesCallbackCheckHander = null;
                }
            }

            @Override
            public void onConnectFail(Throwable t) {
                String errmsg = "";
                if (null != t) {
                	errmsg = t.getMessage();
                }
                
                NetLogger.i(TAG,"mqtt onConnectFail:" + errmsg);
                
                // If the client fails before success or timeout, the listener gets 104 with the
                // throwable's message, or "" when no throwable was given.
                if (!isGodSeesServicesCallBacked) {
                	 if (null != completionListener) {
                		 NetLogger.i(TAG, "OnGodSeesCompletionListener onFailed. errmsg: " + errmsg +
                				 ", sUseInternalSignaling: true.");
                         completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR, errmsg);
                     }
				}
                
                isGodSeesServicesCallBacked = true;
                if (null != servicesCallbackCheckHander) {
                	
                	servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
                	servicesCallbackCheckHander = null;
                }
            }

            @Override
            public void onConnectLost(String cause) {
                NetLogger.d(TAG,"mqtt onConnectLost  cause:" + cause);
            }

            @Override
            public void onDeliveryComplete(String token, String message) {

            }

            /**
             * 收到推送出来的消息
             */
            @Override
            public void onMessageArrived(String topic, String msg) {
            	
                // Empty messages are ignored. Each non-empty one is decrypted, parsed and routed
                // by its "model" field, and any parse or dispatch error is only logged, so one bad
                // message does not stop later ones.
                if(!TextUtils.isEmpty(msg)){
                	
                    try {
                    	
                        topic.indexOf("|");

                        NetLogger.d(TAG, "onMessageArrived: streamSecurity mqtt消息：" + msg);

                        msg = decryptSignallingData(msg);
                        
				    	JSONObject jsonObject = new JSONObject(msg);
			    		// getString throws JSONException when "model" is missing, so such a
			    		// message is logged by the catch below and dropped.
			    		String model = jsonObject.getString("model");
			    		
			    		if (TextUtils.equals(model, MODEL_NAME)) {
			    			GodSees.receiveSignalingMessages(msg);
			    		} else {
			    			// Receive listeners are called on the MQTT callback thread while
			    			// holding the class lock. A listener that blocks also delays sends and
			    			// other class-locked calls.
			    			synchronized(QHVCNetGodSees.class) {
			    				
			    				for (OnGodSeesSignallingReceiveDataListener listener : sOnGodSeesSignallingReceiveDataListeners) {
			    					NetLogger.i(TAG, "mqtt on message receive. call listener: " + listener);
			    					listener.onGodSeesSignallingReceiveData(msg);
								}
			    			}
			    		} 
			    		
				    } catch (JSONException e) {
				    	NetLogger.e(TAG, "mqtt on message receive. ex: " + e.getMessage());
				    } catch (Throwable t) {
				    	NetLogger.e(TAG, "mqtt on message receive. throwable: " + t.getMessage());
				    }

                }
            }

            @Override
            public void onUnsubscribe(boolean b, String[] s, String arg2) {

            }

            @Override
            public void onSubscribeSucc(boolean b, String topic, int grantedQos) {
				NetLogger.i(TAG,"mqtt  subcribeTopic success reconnect: "
                        + b+ ", topic: " + topic + ",grandQos: " + grantedQos);
            }

            @Override
            public void onSubscribeFail(boolean b, String topic, int grantedQos, String arg3) {
                NetLogger.i(TAG," mqtt  subcribeTopic failed"
                        + b+ ", topic: " + topic + ",grandQos: " + grantedQos + ", msg: " + arg3);
            }
			
			@Override
			public void onDisconnect(boolean arg0, Throwable arg1) {
				NetLogger.i(TAG,"mqtt onDisconnect, status: " + arg0 + ", throwable : " +
                        ((arg1 != null) ? arg1.getMessage() : ""));
			}
		});
    }
    
    /**
     * Arms the MQTT startup timeout and resets the once-only flag. The Handler is built without a
     * Looper argument, so it binds to the calling thread's Looper, and startService in MQTT mode
     * must be called from a thread that has one.
     */
    private static void servicesCompletionCheckTimerInit(final OnGodSeesCompletionListener completionListener) {
    	// A timeout left over from an earlier start is cancelled, so it cannot report against the
    	// new start.
    	if (null != servicesCallbackCheckHander) {
			servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
		}
    	
    	isGodSeesServicesCallBacked = false;
    	servicesCallbackCheckHander = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				// After 30000 ms, if neither connect callback has run, the flag is set and the
				// listener gets 105. If a connect callback arrives after that, it finds the flag
				// already true and stays silent.
				if (msg.what == MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE) {
					if (!isGodSeesServicesCallBacked) {
						isGodSeesServicesCallBacked = true;
                        if (null != completionListener) {
                        	NetLogger.d("tmq", "mqtt connect wait timeout completionListener.onFailed");
                            completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR, "mqtt connect wait timeout");
                        }
					}
				}
				return true;
			}
    	});
    	
    	servicesCallbackCheckHander.sendEmptyMessageDelayed(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE, MQTT_CONNECT_WAIT_TIME);
    }

	/**
	 * 创建会话，使用signRule 0
	 * @param sessionId
	 * @param clientId
	 * @param appId
	 * @param userId
	 * @param serialNumber
	 * @param deviceChannelNumber
	 * @param userToken
	 * @param sessionType
	 * @param options
	 * @return
	 */
    @CheckResult
    public static synchronized int createGodSeesSession(@NonNull String sessionId, @NonNull String clientId, @NonNull String appId, @NonNull String userId,
                                  @NonNull String serialNumber, int deviceChannelNumber, String userToken, int sessionType, Map<String, Object> options){
        // An empty prefix makes upDateDevicePrefix use a prefix registered for this serial, or
        // else the SDK businessId followed by "/". Sign rule 0 is the plain user-token path, as
        // opposed to rule 1 used with product licenses.
        upDateDevicePrefix(serialNumber, "");
        return createGodSeesSession(sessionId, clientId, appId, userId, serialNumber, deviceChannelNumber, userToken, sessionType, 0, options);
    }

    /**
     * Shared by the token and product-id paths. It returns the GodSees.createSession code, and
     * only a 0 result creates local session state.
     */
    @CheckResult
    private static synchronized int createGodSeesSession(@NonNull String sessionId, @NonNull String clientId, @NonNull String appId,
                                  @NonNull String userId, @NonNull String serialNumber, int deviceChannelNumber, String userToken,
                                  int sessionType, int signRule, Map<String, Object> options) {
        // Cloud control is re-read before each session creation, so network-type and P2P-wait
        // settings changed remotely apply to the new session.
        updateGodSeesColudControl();
        NetLogger.d("tmq", "live createSession in GodSess,signRule:" + signRule);
        int ret = GodSees.createSession(sessionId, clientId, appId, userId, serialNumber, deviceChannelNumber, userToken,
                sessionType, signRule, options);
        if (ret == 0) {
            // The handshake runs after the native session exists, so GodSees gets the device's
            // connect type before any channel setup.
            handShake(serialNumber);
            NetLogger.v(TAG, "create listener manager object. sessionId = " + sessionId);

            // A reused session id replaces its old SessionInfo. That entry's queued callbacks are
            // cancelled first, so old listeners never receive events meant for the new session.
            SessionInfo oldSessionItem = sSessionInfoMap.remove(sessionId);
            if (oldSessionItem != null) {
                if (sQHVCNetGodSeesCallbackProxy != null) {
                    sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(oldSessionItem);
                }
            }

            SessionInfo newSessionInfo = new SessionInfo();
            newSessionInfo.sn = serialNumber;
            sSessionInfoMap.put(sessionId, newSessionInfo);

            NetLogger.i(TAG, "===createGodSeesSession sUseInternalSignaling=" + sUseInternalSignaling);
            // An MQTT topic subscription with signing is requested only in mode 2 for serials
            // registered through setGodSeesDeviceSupportSignalling. Other devices in mode 2 rely
            // on the tracker path instead.
            if (sUseInternalSignaling == 2 && connectTypeMap.containsKey(serialNumber)) {
                NetLogger.i(TAG, "connectTypeMap.containsKey(serialNumber)=" + connectTypeMap.containsKey(serialNumber));
                MqttManager.requestSignAndSubcribeTopic(QHVCNet.sBusinessId, serialNumber);
            }
        }
        return ret;
    }
    
    /**
     * Creates a session with sign rule 1, using the license's sname as appId and its sign as
     * token. With a cached license this completes synchronously. Otherwise it first fetches a
     * signature, and the listener fires from that callback.
     */
    public static void createGodSeesSessionByProductId(@NonNull String productId, final long authTime, final int randomNum, @NonNull String productSign, final @NonNull String sessionId, final @NonNull String userId,
            final @NonNull String serialNumber, final int deviceChannelNumber, final int sessionType, final Map<String, Object> options, @NonNull final OnCreateSessionCompletionListener<Integer> completionListener) {
    	
		NetLogger.i(TAG, "QHVCNetGodSees createGodSeesSessionByProductId"
				+ " productId:" + productId
				+ ",authTime: " + authTime
				+ ", randomNum: " + randomNum
				+ ", productSign: " + productSign
				+ ",sessionId:" + sessionId
				+ ",userId:" + userId 
				+ ",serialNumber: " + serialNumber
				+ ", deviceChannelNumber：" + deviceChannelNumber 
				+ ",sessionType:" + sessionType);
    	
    	upDateDevicePrefix(serialNumber, productId);

		// getLicense returns null when no usable license is cached for these parameters. A
		// non-null license is then read again from the license list by serial number.
		RelaySignData license = LicenseManager.getInstance().getLicense(authTime, randomNum, productSign, serialNumber);
		if(license == null){
            preVerifySignatureByProductId(productId, authTime, randomNum, productSign, serialNumber,
                    new OnpreVerifySignatureCompletionListener<RelaySignData>() {
                        @Override
                        public void onSuccess(RelaySignData mRelaySignData) {
                            // preVerifySignatureByProductId stored the fetched data under
                            // serialNumber before calling onSuccess, so this lookup finds it. The
                            // machine id from the SDK config serves as clientId.
                            int ret = createGodSeesSession(sessionId, QHVCSdk.getInstance().getConfig().getMachineId(), LicenseManager.getInstance().getLicenseList().get(serialNumber).getSname(), userId, serialNumber, deviceChannelNumber, LicenseManager.getInstance().getLicenseList().get(serialNumber).getSign(), sessionType, 1, options);
                            if(completionListener != null) {
                                if (ret == 0) {
                                    completionListener.onSuccess(ret);
                                    NetLogger.d(TAG, "QHVCNetGodSees"
                                            + "，mRelaySignData ==null,createGodSeesSessionByProductId "
                                            + " onSuccess: "
                                            + " ret:" + ret);
                                } else {
                                    completionListener.onFailed(ret, "");
                                    NetLogger.d(TAG, "QHVCNetGodSees1,createGodSeesSessionByProductId  onFailed: "
                                            + " ret:" + ret + " , data:" + mRelaySignData);

                                }
                            }
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg) {
                            NetLogger.d(TAG, "QHVCNetGodSees"
                                    +"createGodSeesSessionByProductId  onFailed: "
                                    + " errCode:" + errCode + ",errMsg:" + errMsg);
                            if(completionListener != null) {
                                completionListener.onFailed(errCode, errMsg);
                            }
                        }
                    });
        }else{
            // The synchronous path reports its result before this method returns. onSuccess
            // receives 0 and onFailed receives the nonzero create code with an empty message.
            int ret = createGodSeesSession(sessionId, QHVCSdk.getInstance().getConfig().getMachineId(), LicenseManager.getInstance().getLicenseList().get(serialNumber).getSname(), userId, serialNumber, deviceChannelNumber, LicenseManager.getInstance().getLicenseList().get(serialNumber).getSign(), sessionType, 1, options);

            NetLogger.i(TAG, "QHVCNetGodSees"
                    + "，mRelaySignData！=null,createGodSeesSessionByProductId "
                    + " onSuccess: "
                    + " ret:" + ret);
            if(completionListener != null) {
                if (ret == 0) {
                    completionListener.onSuccess(ret);
                } else {
                    completionListener.onFailed(ret, "");
                }
            }
        }

    }

    /**
     * Resolves a RelaySignData for the device from LicenseManager, or from a network signature
     * fetch. Either way it reports through OnCommonListener with "" as the data argument.
     */
    private static void fetchLicence(String productId, long authTime, int randomNum, String productSign,
                                     String serialNumber, final OnCommonListener completionListener){

        RelaySignData mLicense = LicenseManager.getInstance().getLicense(authTime, randomNum, productSign, serialNumber);
        if(mLicense == null){
            preVerifySignatureByProductId(productId, authTime, randomNum, productSign, serialNumber,
                    new OnpreVerifySignatureCompletionListener<RelaySignData>() {
                        @Override
                        public void onSuccess(RelaySignData mRelaySignData) {
                            if(completionListener != null) {
                                completionListener.onSuccess("", mRelaySignData);
                            }
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg) {
                            if(completionListener != null) {
                                completionListener.onFailed(errCode, errMsg);
                            }
                        }
                    });
        } else{
            if(completionListener != null) {
                completionListener.onSuccess("", mLicense);
            }
        }
    }

    /**
     * 用产品id获取签名，成功后缓存到LicenseManager
     */
    public static void preVerifySignatureByProductId(@NonNull String productId, long authTime, int randomNum, @NonNull String productSign,
                                                     @NonNull final String serialNumber, @NonNull final OnpreVerifySignatureCompletionListener completionListener) {

        // The machine id from the SDK config is sent as the client id. On success the result is
        // cached per serial before the caller's listener runs, and the download and session paths
        // depend on that order.
        QHVCRelaySign.getInstance().getRelaySign(productId, QHVCSdk.getInstance().getConfig().getMachineId(), productSign,
                randomNum, authTime, serialNumber, new QHVCRelaySign.ResultCallback<RelaySignData>() {
                    @Override
                    public void onSuccess(RelaySignData mRelaySignData) {
                        LicenseManager.getInstance().addElement(serialNumber, mRelaySignData);
                        if (completionListener != null) {
                            completionListener.onSuccess(mRelaySignData);
                        }
                        NetLogger.d(TAG, "QHVCNetGodSees,preVerifySignatureByProductId:"
                                + (mRelaySignData == null ? "null" : mRelaySignData.toString()));
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        if (completionListener != null) {
                            completionListener.onFailed(errCode, errMsg);
                            NetLogger.d(TAG, "QHVCNetGodSees,preVerifySignatureByProductId  onFailed: "
                                    + " errCode:" + errCode + " , errMsg:" + errMsg);
                        }
                    }
                });
    }

    /**
     * 获取设备文件下载地址，使用signRule 0
     */
	@CheckResult
	public static int getDeviceFileDownloadUrlWithFileKey(
                                      String fileKey, String clientId, String appId, String userId,
                                      String serialNumber, String businessSign, String token, long rangeStart,
                                      long rangeEnd, int maxReconnectCount,
                                      onGetDeviceFileDownloadUrlListener downloadUrlListener) {
        // Always returns 0, even if the lookup fails. The real outcome, including the URL, is
        // delivered only through downloadUrlListener.
        upDateDevicePrefix(serialNumber, "");
        getDeviceFileDownloadUrlWithFileKey(fileKey, clientId, appId, userId, serialNumber, businessSign, token,
                rangeStart, rangeEnd, 0, maxReconnectCount, downloadUrlListener);
        return 0;
    }
	
    /**
	 * @param fileKey
	 * @param clientId
	 * @param appId
	 * @param userId
	 * @param serialNumber
	 * @param businessSign  校验签名
	 * @param token
	 * @param signRule  选择校验签名的规则
	 * @param maxReconnectCount
	 * @param downloadUrlListener
	 * @return
	 */
	@CheckResult
	private static int getDeviceFileDownloadUrlWithFileKey(
                                      String fileKey, String clientId, String appId,String userId,
                                      final String serialNumber, String businessSign,String token, long rangeStart,
                                      long rangeEnd, int signRule, int maxReconnectCount,
                                      final onGetDeviceFileDownloadUrlListener downloadUrlListener) {

		NetLogger.v(TAG, "QHVCNetGodSees"
				+ "getDeviceFileDownloadUrlWithFileKey, fileKey: " + fileKey
				+ ", clientId: " + clientId
				+ ", appId: " + appId
				+ ", userId: " + userId
				+ ", serialNumber:" + serialNumber
				+ ", businessSign： " +businessSign
                + ",token: " + token
                + ", rangeStart : " + rangeStart
				+ ", rangeEnd: " + rangeEnd
                + "signRule:" + signRule
				+ ", downloadUrlListener: " + downloadUrlListener);

	    updateGodSeesColudControl();

        // The URL is computed before any MQTT subscription. In MQTT mode it is handed over only
        // after the subscription answers, success or failure.
        final String url = GodSees.getDeviceFileDownloadUrl(fileKey, clientId, appId, userId, serialNumber, businessSign, token, rangeStart, rangeEnd, signRule, maxReconnectCount);

        // For a registered device in mode 2, the handshake and the listener wait for the topic
        // subscription. A failed subscription still passes the URL, but with errCode -1.
        if (sUseInternalSignaling == 2 && connectTypeMap.containsKey(serialNumber)) {
            MqttManager.preRequestSignAndSubcribeTopic(QHVCNet.sBusinessId,
                    serialNumber, new MqttManager.onSubscribeListener() {
                        @Override
                        public void onSubscribeSucc(String topic, int grandedQos) {
                            NetLogger.v(TAG, "QHVCNetGodSees" + "getDeviceFileDownloadUrlWithFileKey onSubscribeSucc and sUseInternalSignaling, topic : " +
                                    topic + ", grandQos: " + grandedQos + ", url: " + url);
                            QHVCNetGodSees.handShake(serialNumber);
                            if (null != downloadUrlListener) {
                                downloadUrlListener.onCompletion(0, url);
                            }
                        }

                        @Override
                        public void onSubscribeFail(String topic, int grandedQos, String msg) {
                            NetLogger.v(TAG, "QHVCNetGodSees" + "getDeviceFileDownloadUrlWithFileKey onSubscribeFail and sUseInternalSignaling, topic : " +
                                    topic + ", grandQos: " + grandedQos + ", msg: " + msg + ", url: " + url);
                            if (null != downloadUrlListener) {
                                downloadUrlListener.onCompletion(-1, url);
                            }
                        }
                    });
        } else {
            NetLogger.v(TAG, "QHVCNetGodSees" + "getDeviceFileDownloadUrlWithFileKey onCompletion and sUseInternalSignaling:" + sUseInternalSignaling
                    + "url: " + url);
			
			// In other modes, or for unregistered devices, the handshake and the completion with
			// code 0 happen synchronously inside this call.
			QHVCNetGodSees.handShake(serialNumber);
            if (null != downloadUrlListener) {
                downloadUrlListener.onCompletion(0, url);
            }
        }
	    
		return 0;
	}

    /**
     * Same as the token-based variant but uses sign rule 1 with the license sign as businessSign.
     * A failed signature fetch reports its errCode with a null URL.
     */
    public static void getDeviceFileDownloadUrlWithFileKeyByProductId(@NonNull String productId, final long authTime, final int randomNum, @NonNull String productSign, String fileKey, @NonNull String appId, @NonNull String userId,
                                                            @NonNull String serialNumber, @NonNull  String token, long rangeStart, long rangeEnd, final int maxReconnectCount, final onGetDeviceFileDownloadUrlListener downloadUrlListener){

        upDateDevicePrefix(serialNumber, productId);
        RelaySignData license = LicenseManager.getInstance().getLicense(authTime, randomNum, productSign, serialNumber);
        if(license == null){
            preVerifySignatureByProductId(productId, authTime, randomNum, productSign, serialNumber,
                    new OnpreVerifySignatureCompletionListener<RelaySignData>() {
                        @Override
                        public void onSuccess(RelaySignData mRelaySignData) {
                            getDeviceFileDownloadUrlWithFileKey(fileKey, QHVCSdk.getInstance().getConfig().getMachineId(), appId, userId, serialNumber, LicenseManager.getInstance().getLicenseList().get(serialNumber).getSign(), token, rangeStart, rangeEnd, 1, maxReconnectCount, downloadUrlListener);
                            NetLogger.d(TAG, "QHVCNetGodSees" + "，mRelaySignData ==null,createGodSeesSessionByProductId "
                                    + " onSuccess"
                            );
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg) {
                            if (null != downloadUrlListener) {
                                downloadUrlListener.onCompletion(errCode, null);
                            }
                        }
                    });
        }else{
            // The cached license's sign is used directly here, while the fetch branch rereads it
            // from LicenseManager's list by serial number.
            getDeviceFileDownloadUrlWithFileKey(fileKey, QHVCSdk.getInstance().getConfig().getMachineId(), appId, userId, serialNumber, license.getSign(), token, rangeStart, rangeEnd, 1, maxReconnectCount, downloadUrlListener);
            NetLogger.d(TAG, "QHVCNetGodSees" + "，mRelaySignData！=null,createGodSeesSessionByProductId "
                    + " onSuccess"
            );
        }

    }
	
	/**
	 * @param sessionId 会话id
	 * @param token 令牌
	 * @return
	 */
	@CheckResult
	public static int pullRemoteDeviceDataStream(@NonNull String sessionId, @Size(min = 0,max = 63) String token) {
		NetLogger.i(TAG, "QHVCNetGodSees"
				+ " pullRemoteDeviceDataStream" + "sessionId = "+ sessionId + ",token:" + token);
		
		// GodSees.transferTokenToDevice sends the token, which @Size limits to 63 characters. The
		// device's verification result arrives later through onVerifyToken and the session's
		// OnGodSeesPullStreamSucceedListener.
		return GodSees.transferTokenToDevice(sessionId, token);
	}
	
	/**
	 * Handle shake. prepare to get tracker message where if serialNumber support.
	 * 用SN进行握手(预留建立P2P等通道)
	 * @param serialNumber
	 */
	public static void handShake(String serialNumber) {
		
		// A registered connect type is used when present. The default 3 equals P2P|RELAY, so
		// direct-IP is left out unless the device was registered with flag 4.
		if (connectTypeMap.containsKey(serialNumber)) {
			
			GodSees.connectTpye(serialNumber, connectTypeMap.get(serialNumber));
		} else {
			// 未指定连接方式时使用默认值3
			GodSees.connectTpye(serialNumber, 3);
		}
		
		// The connect type must be set before GodSees.handShake, so the handshake uses it.
		GodSees.handShake(serialNumber);
	}

	/**
	 * 用SN预链接
	 * @param serialNumber 设备唯一id
	 * @param connectType 链接方式
	 * @return
	 */
	public static int preConnectGodSeesDevice(String serialNumber, int connectType) {
		// Cloud control is refreshed and the handshake made before the pre-connect, so the connect
		// type and P2P wait time are in place when GodSees.preConnect starts.
		updateGodSeesColudControl();
		handShake(serialNumber);
		// The MQTT subscription goes out only in mode 2 when both the business id and serial are
		// non-empty. Unlike session creation, it does not require the serial to be in
		// connectTypeMap, and no result listener is attached.
		if (sUseInternalSignaling == 2 && !TextUtils.isEmpty(QHVCNet.sBusinessId) && !TextUtils.isEmpty(serialNumber)) {
			MqttManager.preRequestSignAndSubcribeTopic(QHVCNet.sBusinessId, serialNumber, null);
			NetLogger.d("tmq", "mqtt subcribeTopic:" + serialNumber);
		}
		return GodSees.preConnect(serialNumber, connectType);
	}
	
	/**
	 * Merges cloud-control network settings with user overrides and pushes them to GodSees, then
	 * calls updateCC. Empty cloud-control JSON skips the merge, and a parse error is only logged.
	 */
	private static void updateGodSeesColudControl() {
		String ccStr = CloudControlManager.getInstance().getConfigJson();
		String netCCStr = CloudControlNet.getNetCloudCtrolJsonStr(ccStr);

        if(!TextUtils.isEmpty(netCCStr)) {
            try{
                JSONObject jsonObject = new JSONObject(netCCStr);
                // The cloud-control P2P wait time applies only while the app has not called
                // setGodSeesP2PConnectionSucceedMaxWaitTime. A 0 or missing value is ignored.
                if(settingP2PMaxWaitTime == -1) {
                    int maxP2PWaitTime = jsonObject.optInt("gs_p2p_max_wait_time");
                    if(maxP2PWaitTime != 0) {
                        GodSees.setMaxWaitP2pTime(maxP2PWaitTime);
                    }
                }

                // Example: the user set 3 (P2P|RELAY) and the cloud array is [2,4], so the cloud
                // mask is 6 and the result 3&6 = 2 selects relay only. With no user setting, 255&6
                // = 6.
                int userCCNetType = 255; //允许所有的连接方式
                if(settingNetworkConnectType != -1){
                    userCCNetType = settingNetworkConnectType & 0xff;
                }

                JSONArray netTypeArray = jsonObject.optJSONArray("gs_network_con_type");
                int ccNetType = 0;
                if(netTypeArray != null && netTypeArray.length() > 0){
                    ccNetType = netTypeArray.getInt(0);
                    for(int index = 1; index < netTypeArray.length(); index++){
                        ccNetType |= netTypeArray.getInt(index);
                    }
                }
                // An empty or missing cloud array leaves the user value unchanged. Results of 255
                // (nothing set anywhere) or 0 (no overlap) are not sent, so GodSees keeps its
                // current type.
                if(ccNetType != 0){
                   userCCNetType = (userCCNetType & ccNetType);
                }
                if(userCCNetType != 255 && userCCNetType != 0) {
                    GodSees.setNetConnectType(userCCNetType);
                }
            }catch(Exception e) {
                NetLogger.e("tmq", "updateGodSeesColudControl 解析云控异常:"+e.toString());
            }
        }

		updateCC();
	}
	
	/**
	 * 获取flv播放地址.
	 * @param sessionId 会话id
	 * @return flv播放地址
	 */
    @CheckResult
    public static String getGodSeesPlayUrl(@NonNull String sessionId) {
        return GodSees.getPlayUrl(sessionId);
    }

	/*获取高级录像时间轴*/
	@CheckResult
	public static int getGodSeesRecordTimeline(@NonNull String sessionId, int recordType, long startTimeMS,long endTimeMS,
											   OnGodSeesRecordTimelineByTypeListener recordTimelineByTypeListener){
		// The listener is stored before the request is sent, so onRecordMultiTypeTimeline finds
		// it. For an unknown session id the request is still made, but its result has no listener
		// to reach.
		if(!TextUtils.isEmpty(sessionId)){
			SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
			if(sessionInfo != null){
				sessionInfo.recordTimelineByTypeListener = recordTimelineByTypeListener;
			}
		}
		return GodSees.getRecordMultiTypeTimeline(sessionId, recordType, startTimeMS, endTimeMS);
	}

	@CheckResult
	public static int getGodSeesRecordTimelineWithType(@NonNull String sessionId, int recordType, long startTimeMS, long endTimeMS) {
		return GodSees.getRecordTimelineWithType(sessionId, recordType, startTimeMS, endTimeMS);
	}

	@Deprecated
	@CheckResult
	public static int getGodSeesRecordTimeline(@NonNull String sessionId, long startTimeMS, long endTimeMS) {
		NetLogger.i(TAG, "QHVCNetGodSees"
				+ " getGodSeesRecordTimeline = "+ sessionId + ",startTimeMS:" + startTimeMS
				+ ",endTimeMS: " + endTimeMS);

		return GodSees.getRecordTimeline(sessionId, startTimeMS, endTimeMS);
	}

	/**
	 * 获取按天录像时间轴.
	 * @param dayTime 开始时间 （以天为单位）
	 */
	@CheckResult
	public static int getGodSeesRecordTimelineByDays(@NonNull String sessionId,
													 int dayTime, OnGodSeesRecordTimelineByDayListener recordTimelineByDayListener){

		// As with the typed timeline, the listener must be stored before
		// GodSees.getRecordMultiTypeDay runs. Results arrive through onRecordMultiTypeDay, which
		// converts them to QHVCGodSeesRecordTimelineDay entries.
		if(!TextUtils.isEmpty(sessionId)) {
			SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
			if(sessionInfo!= null){
				sessionInfo.recordTimelineByDayListener = recordTimelineByDayListener;
			}
		}
		return GodSees.getRecordMultiTypeDay(sessionId, dayTime);
	}

	public static int stopTalk(String sessionId) {
	
		// Stopping talk is expressed as a sendAudio call with every numeric argument zero.
		return GodSees.sendAudio(sessionId, 0, 0, 0, 0, 0, 0);
	}

	public static int startTalk(String sessionId, int bitRate) {
		
		// Starting talk reuses sendAudio with only the fifth argument set: bitRate travels in the
		// pcmStreamLength position.
		return GodSees.sendAudio(sessionId, 0, 0, 0, bitRate, 0, 0);
	}
	
	public static int sendAudio(String sessionId, int codecType, long timestamp, int ptsAddSize, long pcmStreamLength, int pcmStreamData, int streamLabel) {
		
		 return GodSees.sendAudio(sessionId, codecType, timestamp, ptsAddSize, pcmStreamLength, pcmStreamData, streamLabel);
	}

    /**
     * 发送音频参数.
     * @param sessionId 会话id
	 * @param sampleRate 采样率  单位：Hz
	 * @param channelNum 声道数目 1单声道，2双声道
	 * @param sampleBitDepth 采样精度 单位：字节
	 * @param framesize 帧大小 单位：字节
     * @return 0表示成功
     */
	public static int setSendAudioParam(String sessionId, int sampleRate, int channelNum, int sampleBitDepth, int framesize) {
		
		return GodSees.setSendAudioParam(sessionId, sampleRate, channelNum, sampleBitDepth, framesize);
	}
	
	public static int getGodSeesRecordBackgroundImage(@NonNull String sessionId,
			long timeMS) {
		NetLogger.i(TAG, "QHVCNetGodSees"
				+ " getGodSeesRecordBackgroundImage = " + sessionId + ",timePointOfImage:" + timeMS);
		
		// A time of zero or below returns 2 without calling GodSees. The image arrives later
		// through onRecordBackgroundImage.
		if(timeMS <= 0) {
			return 2;
		}
		
		return GodSees.getRecordBackgroundImage(sessionId, timeMS);
	}
	
	/**
	 * 恢复录像播放
	 * @param sessionId 会话id
	 * @return 0表示成功
	 */
	@CheckResult
	public static int setGodSeesRecordResume(@NonNull String sessionId) {
		
		return GodSees.recordCancelPause(sessionId);
	}
	
	/**
	 * 当前录像播放暂停.
	 * @param sessionId 会话id
	 * @return 0表示成功
	 */
	@CheckResult
	public static int setGodSeesRecordPause(@NonNull String sessionId) {
		return GodSees.recordPause(sessionId);
	}
	
	/**
	 * set the record play rate.
	 * 设置录像播放倍速.
	 * @param sessionId 会话id
	 * @param playbackRate 播放倍速
	 * @return 0表示成功
	 */
	@CheckResult
	public static int setGodSeesRecordPlayRate(
			@NonNull String sessionId, double playbackRate) {
		
		return GodSees.setRecordPlaySpeed(sessionId, playbackRate);
	}
	
	/**
	 * Set record seek.
	 * set seek position of stream when to play record.
	 * 录像模式下设置seek的位置
	 * @param sessionId 会话id
	 * @param currentTimeMS 要playseek的时间.
	 * @return 0表示成功
	 */
	@CheckResult
	public static int setGodSeesRecordSeek(@NonNull String sessionId, long currentTimeMS) {

		return GodSees.recordSeek(sessionId, currentTimeMS);
	}
	
	public static int mediaDataCallbackSwitch(String sessionId, int frameType) {
		return GodSees.mediaDataCallbackSwitch(sessionId, frameType);
	}
	
	/**
	 * 暂停下载录像
     * @param sessionId 会话ID
     * @return 错误值ERROR_CODE。0为成功，其他为错误
     */
	public static int pauseGodSeesDownloadRecordFile(@NonNull String sessionId) {
		
		NetLogger.i(TAG, "QHVCNetGodSees pauseGodSeesDownloadRecordFile, sessionId: " + sessionId);
		return GodSees.pauseDownloadRecordFile(sessionId);
	}

	/**
	 * 获取下载录像状态
	 * @param sessionId 会话ID
	 */
	public static QHVCNetGodSeesDownloadRecordFileStatus getGodSeesDownloadRecordFileStatus(@NonNull String sessionId) {
		NetLogger.i(TAG, "QHVCNetGodSees getGodSeesDownloadRecordFileStatus, sessionId: " + sessionId);
		return GodSees.getDownloadRecordFileStatus(sessionId);
	}
	
	/**
    * 恢复下载录像
     * @param sessionId 会话ID
     * @return 错误值ERROR_CODE。0为成功，其他为错误
    */
	public static int resumeGodSeesDowloadRecordFile(@NonNull String sessionId) {
		NetLogger.i(TAG, "QHVCNetGodSees resumeGodSeesDowloadRecordFile, sessionId: " + sessionId);
		return GodSees.resumeDownloadRecordFile(sessionId);
	}
	
	/**
	 * 停止下载录像
     * @param sessionId 会话ID
     * @param deleteMp4File 是否删除MP4文件，true表示删除mp4文件，false表示不删除mp4文件
     * @return 错误值ERROR_CODE。0为成功，其他为错误
     */
	public static int stopGodSeesDownloadRecordFile(@NonNull String sessionId, boolean deleteMp4File) {
		
		NetLogger.i(TAG, "QHVCNetGodSees stopGodSeesDownloadRecordFile, sessionId: " + sessionId
						+ ",deleteMp4File: " + deleteMp4File);
		
		// The session entry is removed whatever GodSees returns. Callbacks still queued for it
		// then find no entry and are skipped, and listeners set on it are not called again.
		int ret = GodSees.stopDownloadRecordFile(sessionId, deleteMp4File);
		if (!TextUtils.isEmpty(sessionId)) {
			sSessionInfoMap.remove(sessionId);
		}
		return ret;
	}
	
	/**
	 * 开始下载录像数据
	 */
	public static void startGodSeesDownloadRecordFileByProductId(
            @NonNull String productId, long authTime, int randomNum, @NonNull String productSign,
            @NonNull String sessionId, @NonNull String userId, String userToken, @NonNull String serialNumber,
            int deviceChannelNo, long startTimeMS,long endTimeMS,@NonNull String destMp4FileName,Map<String, Object> options,
            OnGodSeesCompletionListener completionListener) {
		// Starts a record download after resolving a product license. Success creates the
		// SessionInfo, so download listeners can be attached only after
		// completionListener.onSuccess has run.
		String productClientId = QHVCSdk.getInstance().getConfig().getMachineId();
		
		NetLogger.i(TAG, "QHVCNetGodSees startGodSeesDownloadRecordFileByProductId, productId: " + productId + ",authTime: " + authTime + ",randomNum : " + randomNum
		        + ",productSign:" + productSign + ",sessionId:" + sessionId +",userId:" + userId + ",deviceId:" + productClientId + ",userToken:"
				+ userToken + ",serialNumber:" + serialNumber + ", deviceChannelNo: "
		        + deviceChannelNo + ",startTimeMS: " + startTimeMS + ",endTimeMS:" + endTimeMS
		        + ",destMp4FileName:" + destMp4FileName+ ", options: " + options + ", completionListener: " + completionListener);

		// A null token becomes "", so GodSees always receives a string.
		final String finalUserToken = TextUtils.isEmpty(userToken) ? "" : userToken;

		upDateDevicePrefix(serialNumber, productId);
		fetchLicence(productId, authTime, randomNum, productSign, serialNumber, new OnCommonListener() {
			
			@Override
			public void onSuccess(String data, Object t) {
				updateCC();

				// Defaults are the main stream and 3 reconnects. Each option overrides its default
				// only when objectToInt can read it, and otherwise the default passed as the
				// second argument is kept.
				int streamType = QHVC_NET_GODSEES_STREAM_TYPE_MAIN;
                int reconnect_maxCount = 3;

                String sName = "";
                String sSign = "";
                
                // Without a RelaySignData, sName and sSign stay "", and the download starts with
                // empty signature fields.
                if (t != null && t instanceof RelaySignData) {
					sName = ((RelaySignData)t).getSname();
					sSign = ((RelaySignData)t).getSign();
				}

				if(options != null && !options.isEmpty()){

                    //视频码率等级
                    streamType = QHVCToolUtils.objectToInt(
                            options.get(QHVC_NET_GODSEES_KEY_STREAM_TYPE),
                            QHVC_NET_GODSEES_STREAM_TYPE_MAIN);

                    // 最大重连次数
                    reconnect_maxCount = QHVCToolUtils.objectToInt(
                            options.get(QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT),
                            3);
                }
				// The handshake must come before startDownloadRecordFile, so the device's connect
				// type is set for the download channel.
				handShake(serialNumber);
                int ret = GodSees.startDownloadRecordFile(sessionId, serialNumber, deviceChannelNo,  streamType, finalUserToken,
                        startTimeMS, endTimeMS, reconnect_maxCount, userId, sName, productClientId, sSign, destMp4FileName);
                    if (ret == 0) {
                    	
                    	// As in session creation, a reused id drops the old entry and cancels its
                    	// queued callbacks before the fresh SessionInfo is stored.
                    	SessionInfo oldSessionItem = sSessionInfoMap.remove(sessionId);

                        if(oldSessionItem != null) {
                        	if(sQHVCNetGodSeesCallbackProxy != null) {
                        		sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(oldSessionItem);
                        	}
                        }

                        SessionInfo newSessionInfo = new SessionInfo();
                        newSessionInfo.sn = serialNumber;
                        sSessionInfoMap.put(sessionId, newSessionInfo);
                        if (null != completionListener) {
                            completionListener.onSuccess();
                        }
                    } else if (null != completionListener) {
                        completionListener.onFailed(ret, "startDownloadRecordFile failed!");
                    }
			}
			
			@Override
			public void onFailed(int errCode, String errMsg) {
				
				if (null != completionListener) {
					
					completionListener.onFailed(errCode, errMsg);
				}
			}
		});
	}
	
	/**
     * 收到token校验后回调
     */
	public static void setOnGodSeesPullStreamSucceedListener(String sessionId,
			OnGodSeesPullStreamSucceedListener verifyTokenListener) {
		NetLogger.v(TAG, "setOnGodSeesPullStreamSucceedListener sessionId = " + sessionId + ", listener = "
	            + verifyTokenListener);
		
		// Every listener setter below only fills a field on an existing SessionInfo. If the id is
		// empty or not yet created, the listener is silently dropped, and it is also lost when the
		// session is replaced or reset.
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.verifyTokenListener = verifyTokenListener;
			}
		}
	}
	/**
	 * 收到录像时间轴回调
     */
	public static void setOnGodSeesRecordTimelineListener(String sessionId,
			OnGodSeesRecordTimelineListener recordTimelineListener) {
		NetLogger.v(TAG, "setOnGodSeesRecordTimelineListener sessionId = " + sessionId + ", listener = "
	            + recordTimelineListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordTimelineListener = recordTimelineListener;
			}
		}
	}
	/**
	 * 实时更新时间轴回调
     */
	public static void setOnGodSeesRecordUpdateCurrentTimestampListener(String sessionId,
			OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener) {
		NetLogger.v(TAG, "setOnGodSeesRecordUpdateCurrentTimestampListener sessionId = " + sessionId + ", listener = "
	            + recordUpdateCurrentTimestampListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordUpdateCurrentTimestampListener = recordUpdateCurrentTimestampListener;
			}
		}
	}
	/**
	 * 录像倍速返回
     */
	public static void setOnGodSeesRecordPlaybackRateListener(String sessionId,
			OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener) {
		
		NetLogger.v(TAG, "setOnGodSeesRecordPlaybackRateListener sessionId = " + sessionId + ", listener = "
	            + recordPlaybackRateListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordPlaybackRateListener = recordPlaybackRateListener;
			}
		}
	}
	/**
	 * 录像seek返回
     */
	public static void setOnGodSeesSeekCompleteListener(String sessionId,
			OnGodSeesSeekCompleteListener seekCompleteListener) {
		
		NetLogger.v(TAG, "setOnGodSeesSeekCompleteListener sessionId = " + sessionId + ", listener = "
	            + seekCompleteListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.seekCompleteListener = seekCompleteListener;
			}
		}
	}
	/**
	 * 录像播放完成
     */
	public static void setOnGodSeesRecordPlayCompleteListener(String sessionId,
			OnGodSeesRecordPlayCompleteListener recordPlayCompleteListener) {
		NetLogger.v(TAG, "setOnGodSeesRecordPlayCompleteListener sessionId = " + sessionId + ", listener = "
	            + recordPlayCompleteListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordPlayCompleteListener = recordPlayCompleteListener;
			}
		}
	}

	/**
	 * 帧数据返回
	 */
	public static synchronized void setOnGodSeesFrameDataListener(String sessionId,
													 OnGodSeesReceiveFrameDataListener frameDataListener) {
		NetLogger.v(TAG, "setOnGodSeesFrameDataListener sessionId = " + sessionId + ", listener = "
				+ frameDataListener);

		if (!TextUtils.isEmpty(sessionId)) {
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if(sessionItem != null){
				sessionItem.frameDataListener = frameDataListener;
			}
		}
	}
	
	/**
	 * 录像暂停返回
     */
	public static void setOnGodSeesRecordPauseListener(
			String sessionId, OnGodSeesRecordPauseListener recordPauseRespondListener) {
		NetLogger.v(TAG, "setOnGodSeesRecordPauseListener sessionId = " + sessionId + ", listener = "
	            + recordPauseRespondListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordPauseRespondListener = recordPauseRespondListener;
			}
		}
	}
	/**
	 * 录像继续返回
     */
	public static void setOnGodSeesRecordResumeListener(String sessionId,
			OnGodSeesRecordResumeListener recordResumeRespondListener) {
		NetLogger.v(TAG, "setOnGodSeesRecordResumeListener sessionId = " + sessionId + ", listener = "
	            + recordResumeRespondListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordResumeRespondListener = recordResumeRespondListener;
			}
		}
	}
	/**
     * 视频背景帧返回
     */
	public static void setOnGodSeesRecordBackgroundImageDataListener(String sessionId,
			OnGodSeesRecordBackgroundImageDataListener recordBackgroundImageDataListener) {
		
		NetLogger.v(TAG, "setOnGodSeesRecordBackgroundImageDataListener sessionId = " + sessionId + ", listener = "
	            + recordBackgroundImageDataListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.recordBackgroundImageDataListener = recordBackgroundImageDataListener;
			}
		}
	}

    /**
     * Rtc通道返回
     */
	public static void setOnGodSeesRtcSessionListener(String sessionId,
			OnGodSeesRtcSessionListener rtcSessionListener) {
		NetLogger.v(TAG, "setOnGodSeesRtcSessionListener sessionId = " + sessionId + ", listener = "
	            + rtcSessionListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.rtcSessionListener = rtcSessionListener;
			}
		}
	}
	
	/**
     * 视频相机状态回调
     */
    public static  void setOnGodSeesVideoStateListener(String sessionId, OnGodSeesVideoStateListener videoStateListener) {
    	NetLogger.v(TAG, "setOnGodSeesVideoStateListener sessionId = " + sessionId + ", listener = "
	            + videoStateListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.videoStateListener = videoStateListener;
			}
		}
	}
    /**
     * 控制停播回调
	 */
	public static void setOnGodSeesUserRequestDeviceStopListener(String sessionId,
			OnGodSeesUserRequestDeviceStopListener userRequestDeviceStopListener) {
		
		NetLogger.v(TAG, "setOnGodSeesUserRequestDeviceStopListener sessionId = " + sessionId + ", listener = "
	            + userRequestDeviceStopListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.userRequestDeviceStopListener = userRequestDeviceStopListener;
			}
		}
	}
	
	/**
	 * 通道销毁回调
	 * @param sessionId
	 * @param godSeesDestroyListener
	 */
	public static void setOnGodSeesDestroyListener(String sessionId,
			OnGodSeesDestroyListener godSeesDestroyListener) {
		NetLogger.v(TAG, "setOnGodSeesDestroyListener sessionId = " + sessionId + ", listener = "
	            + godSeesDestroyListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.godSeesDestroyListener = godSeesDestroyListener;
			}
		}
	}
	
	/**
	 * The entry for a download id exists only after startGodSeesDownloadRecordFileByProductId
	 * succeeded, and it is removed again once onRecordFileDownloadComplete has been delivered.
	 */
	public static void setOnGodSeesDownloadRecordFileListener(
			String sessionId,OnGodSeesDownloadRecordFileListener downloadRecordFileListener
	){
		NetLogger.v(TAG, "setOnGodSeesDownloadRecordFileListener sessionId = " + sessionId + ", listener = "
	            + downloadRecordFileListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			
			SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
			if (null != sessionItem) {
				sessionItem.downloadRecordFileListener = downloadRecordFileListener;
			}
		}
	}
	
	/**
     * 通道错误回调
     * @param sessionId 会话id
     * @param godSeesErrorListener
     */
	public static void setOnGodSeesErrorListener(String sessionId,
			OnGodSeesErrorListener godSeesErrorListener) {
		NetLogger.v(TAG, "setOnGodSeesErrorListener sessionId = " + sessionId + ", listener = "
	            + godSeesErrorListener);
		
		if (!TextUtils.isEmpty(sessionId)) {
			SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
			if (null != sessionInfo) {
				sessionInfo.errorListener = godSeesErrorListener;
			}
		}
	}
	
	/**
	 * Accepted only in mode 1. In MQTT mode internalSignalingInit owns this listener, and in
	 * tracker mode the call is ignored.
	 */
	public static synchronized void setOnGodSeesSignallingSendDataListener(OnGodSeesSignallingSendDataListener listener){
		NetLogger.v(TAG, "setOnGodSeesSignallingSendDataListener listener = " + listener
	            + " UseInternalSignaling= " + sUseInternalSignaling);
		
		if (1 == sUseInternalSignaling) {
			sOnGodSeesSignallingSendDataListener = listener;
		}
	}
	
	/**
	 * Bridges GodSees events to per-session listeners. Most events are posted to the main looper
	 * with the session's SessionInfo as token, while frame data, signalling send and tracker
	 * messages run synchronously on the calling thread.
	 */
	private static class QHVCNetGodSeesCallbackProxy implements GodSees.EventCallback {
        
        private Handler mHandler;
        /**
         * The Handler is bound to the main looper, so posted listener calls run on the UI thread
         * in posting order.
         */
        public QHVCNetGodSeesCallbackProxy() {
            if (null == mHandler) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }
        
        /**
         * A null runnable or null token is dropped. Because callers pass
         * sSessionInfoMap.get(sessionId) as token, events for ids with no entry are never
         * delivered.
         */
        public void post(Runnable r, Object token) {
            if (null != mHandler) {
                if (r != null && token != null) {
                    mHandler.postAtTime(r, token, SystemClock.uptimeMillis());
                }
            }
        }

        /**
         * A null token removes every pending runnable and message on this Handler, which is how
         * stopService flushes all sessions at once.
         */
        public void removeRunnableByToken(Object token){
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(token);
            }
        }

		/**
		 * The algorithm code is cached under the session id. encryptMsg looks it up by the
		 * message's "sn" value, so encryption happens only when those two ids match.
		 */
		@Override
		public void onDeviceBaseCapacityCallBack(String sessionId,
				int encryptAlgo) {

            NetLogger.i(TAG, "onDeviceBaseCapacityCallBack 加密能力回调 sessionId = " + sessionId + ", capacity = "
                    + encryptAlgo);
			
			if (!TextUtils.isEmpty(sessionId)) {
				encryptAlgoCache.put(sessionId, encryptAlgo);
			}
		}

		@Override
		public void onError(final String sessionId, final int errorCode) {
			
			NetLogger.e(TAG, "onError sessionId = " + sessionId + ", errCode = "
		            + errorCode);
			
			if (!TextUtils.isEmpty(sessionId)) {
				
				// The entry is looked up again inside the runnable, so a session replaced, reset
				// or removed between posting and running gets no stale call.
				post(new Runnable() {
					
					@Override
					public void run() {
						
						SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
						if (null != sessionItem && null != sessionItem.errorListener) {
							sessionItem.errorListener.onGodSeesError(sessionId, errorCode);
						}
					}
				},sSessionInfoMap.get(sessionId));
			}
		}

		@Override
		public void onFrameDataCallback(final String sessionId, final int startCodeType, final long timestamp, final int codecType, final long dataLength,
										final long param1, final int param2, final long param3) {
			
			// Frame data is delivered synchronously under the class lock, with no main-thread hop.
			// The listener runs on GodSees's thread and should return quickly.
			synchronized(QHVCNetGodSees.class) {
				if (sessionId != null) {
					SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
					if(sessionInfo != null){
						if(sessionInfo.frameDataListener != null){
							sessionInfo.frameDataListener.onGodSeesReceiveFrameData(sessionId, startCodeType, timestamp, codecType, dataLength, param1, param2, param3);
						}
					}
				}
			}
		}
        
        @Override
        public void onRecordTimeline(final String sessionId, final QHVCNetGodSeesRecordTimeline[] timeline) {
        	
        	NetLogger.i(TAG, "onRecordTimeline sessionId = " + sessionId + " timeline count = "
	        + ((timeline != null) ? timeline.length : 0));
        	
        	// The timeline array is passed to the listener as-is, with no copy or conversion,
        	// unlike the multi-type variants below.
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					
    					SessionInfo sessionItem = sSessionInfoMap.get(sessionId);
    					if (null != sessionItem && null != sessionItem.recordTimelineListener) {
    						sessionItem.recordTimelineListener.onGodSeesRecordTimeline(sessionId, timeline);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

		@Override
		public void onVerifyToken(final String sessionId, final int result) {

            NetLogger.i(TAG, "live token onVerifyToken sessionId = " + sessionId + ", result = "
		            + result);
			
			if (!TextUtils.isEmpty(sessionId)) { 
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item) {
    						
    						if (null != item.verifyTokenListener) {
    							item.verifyTokenListener.onGodSeesPullStreamSucceed(sessionId, result);
							}
    						 
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
		}

        @Override
        public void onRecordBackgroundImage(final String sessionId, final int errCode,
                                            final byte[] timelineData, final long timePointOfImage) {

            NetLogger.i(TAG, "onRecordBackgroundImage sessionId = " + sessionId + " errCode = "
                    + errCode + ",timePointOfImage:" + timePointOfImage + ",datasize: " + (timelineData != null ? timelineData.length : 0));
            
            if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.recordBackgroundImageDataListener) {
    						item.recordBackgroundImageDataListener.onRecordBackgroundImageData(sessionId, errCode, timelineData, timePointOfImage);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onRecordPause(final String sessionId) {
        	NetLogger.i(TAG, "onRecordPause sessionId = " + sessionId);
        	
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.recordPauseRespondListener) {
    						item.recordPauseRespondListener.onGodSeesRecordPause(sessionId);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onRecordResume(final String sessionId) {
        	
        	NetLogger.i(TAG, "onRecordResume sessionId = " + sessionId);
        	
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.recordResumeRespondListener) {
    						item.recordResumeRespondListener.onGodSeesRecordResume(sessionId);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onRecordPlaybackRate(final String sessionId, final double param1) {
        	
        	NetLogger.i(TAG, "onRecordPlaybackRate sessionId = " + sessionId + " speed = "
                    + param1);
        	
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.recordPlaybackRateListener) {
    						item.recordPlaybackRateListener.onGodSeesRecordPlaybackRate(sessionId, param1);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onSeekComplete(final String sessionId) {
        	
        	NetLogger.i(TAG, "onSeekComplete sessionId = " + sessionId);
        	
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.seekCompleteListener) {
    						item.seekCompleteListener.onGodSeesSeekComplete(sessionId);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onRecordPlayComplete(final String sessionId) {
        	
        	NetLogger.i(TAG, "onRecordPlayComplete sessionId = " + sessionId);
        	
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.recordPlayCompleteListener) {
    						item.recordPlayCompleteListener.onGodSeesRecordPlayComplete(sessionId);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onRecordUpdateCurrentTimestamp(final String sessionId, final long param1) {
        	
        	NetLogger.v(TAG, "onRecordUpdateCurrentTimestamp sessionId = " + sessionId + ", param1 = "
                    + param1);
        	
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.recordUpdateCurrentTimestampListener) {
    						item.recordUpdateCurrentTimestampListener.onGodSeesRecordUpdateCurrentTimestamp(sessionId, param1);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }

        @Override
        public void onSessionDestroy(final String sessionId) {
        	
        	NetLogger.i(TAG, "onSessionDestroy sessionId = " + sessionId);
        	
        	
        	// The destroy listener is called first, then the MQTT topic is dropped in mode 2, then
        	// the listeners are reset. The entry itself stays in the map until it is replaced or
        	// cleared.
        	if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
    					
    					if (null != sessionInfo) {
    						if(sessionInfo.godSeesDestroyListener != null){
    							NetLogger.i(TAG, "onSessionDestroy onGodSeesDestroyListener sessionId = " + sessionId);
    							sessionInfo.godSeesDestroyListener.onGodSeesDestroyListener(sessionId);
    						}
    						
    						// The topic is unsubscribed by the serial stored at creation, so it
    						// must run before reset nulls sn.
    						if (sUseInternalSignaling == 2) {
    							MqttManager.unSubscribe(QHVCNet.sContext, sessionInfo.sn);
    						}
    						
    						// The lock is the same one stopService takes, so concurrent teardown
    						// does not interleave resets.
    						synchronized (sessionInfo) {
    							
    							sessionInfo.reset();
    						}

							// Runnables queued for this session after the destroy are cancelled.
							// The running one is unaffected.
							if (sQHVCNetGodSeesCallbackProxy != null) {
								sQHVCNetGodSeesCallbackProxy
										.removeRunnableByToken(sessionInfo);
							}
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
        }
    	

		@Override
		public void onVideoState(final String sessionId, final String info) {
			
			NetLogger.d(TAG, "onVideoState sessionId = " + sessionId + ", info = "
		            + info);
			
			if (!TextUtils.isEmpty(sessionId)) {
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.videoStateListener) {
    						item.videoStateListener.onGodSeesVideoState(sessionId, info);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
		}

		@Override
		public void onRecordFileDownloadProgress(String sessionId, final QHVCNetGodSeesDownloadRecordFileStatus bigSensefilestatus) {
			
			NetLogger.i(TAG, "QHVCNetGodSees onRecordFileDownloadProgress sessionId = " + sessionId
		            + ",recordFileStatus:" + bigSensefilestatus.toString());
			
			if (!TextUtils.isEmpty(sessionId)) {
    			
				// The id is copied into a final local because the parameter is not final and the
				// anonymous runnable needs it.
				final String finalSessionId=sessionId;
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(finalSessionId);
    					if (null != item && null != item.downloadRecordFileListener) {
    						Log.d(TAG, "run: lumo did");
                            item.downloadRecordFileListener.onRecordFileDownloadProgress(finalSessionId, bigSensefilestatus);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
		}

		@Override
		public void onRecordFileDownloadComplete(String sessionId, int errCode, final QHVCNetGodSeesDownloadRecordFileStatus bigSensefilestatus) {
			
			NetLogger.i(TAG, "QHVCNetGodSees onRecordFileDownloadComplete sessionId = " + sessionId
		            + " errCode = " + errCode + ",recordFileStatus:" + bigSensefilestatus.toString());
			
			if (!TextUtils.isEmpty(sessionId)) {
				final String finalSessionId=sessionId;
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(finalSessionId);
    					if (null != item) {
    						if (null != item.downloadRecordFileListener) {
                                item.downloadRecordFileListener.onRecordFileDownloadComplete(finalSessionId, errCode, bigSensefilestatus);
    						}

					        // After the final callback the entry is removed, so later events for
					        // this id are dropped and a new download can reuse it cleanly.
					        sSessionInfoMap.remove(finalSessionId);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
		}

		@Override
		public void onRecordMultiTypeDay(String sessionId, final QHVCNetGodSeesRecordTimeline[] timeline) {

			NetLogger.i(TAG, "onRecordMultiTypeDay sessionId = " + sessionId + " timeline count = "
					+ ((timeline != null) ? timeline.length : 0));


			if (!TextUtils.isEmpty(sessionId)) {
				final String finalsessionId = sessionId;
				post(new Runnable() {
					@Override
					public void run() {
						SessionInfo item = sSessionInfoMap.get(finalsessionId);
						if (null != item && null != item.recordTimelineByDayListener) {
							// Null or empty input gives a null array with recordType 0. Otherwise
							// recordType is taken from the last element: for three entries, the
							// third one's type is reported.
							QHVCGodSeesRecordTimelineDay[] qhvcGodSeesRecordTimelineDays = null;
							int recordType = 0;
							if (timeline != null && timeline.length > 0) {
								qhvcGodSeesRecordTimelineDays = new QHVCGodSeesRecordTimelineDay[timeline.length];
								for (int index = 0; index < timeline.length; index++) {
									QHVCNetGodSeesRecordTimeline tlv3Msg = timeline[index];
									qhvcGodSeesRecordTimelineDays[index] = new QHVCGodSeesRecordTimelineDay(tlv3Msg.getTimePoint(),
											tlv3Msg.getUserFlag());
									recordType = tlv3Msg.getRecordType();
								}
							}
							item.recordTimelineByDayListener.onGodSeesRecordTimeline(finalsessionId, qhvcGodSeesRecordTimelineDays, recordType);
						}
					}
				}, sSessionInfoMap.get(sessionId));
			}
		}

		@Override
		public void onRecordMultiTypeTimeline(String sessionId, final QHVCNetGodSeesRecordTimeline[] timeline) {

			NetLogger.i(TAG, "onRecordMultiTypeTimeline sessionId = " + sessionId + " timeline count = "
					+ ((timeline != null) ? timeline.length : 0));

			if (!TextUtils.isEmpty(sessionId)) {
				final String finalsessionId = sessionId;
				post(new Runnable() {

					@Override
					public void run() {
						SessionInfo item = sSessionInfoMap.get(finalsessionId);
						if (null != item && null != item.recordTimelineByTypeListener) {
							// Each native entry is copied field by field into a
							// QHVCGodSeesRecordTimeline. recordType again ends up as the last
							// element's value, or 0 when the array is null or empty.
							int recordType = 0;
							QHVCGodSeesRecordTimeline[] qhvcGodSeesRecordTimelines = null;
							if (timeline != null && timeline.length > 0) {
								qhvcGodSeesRecordTimelines = new QHVCGodSeesRecordTimeline[timeline.length];
								for (int index = 0; index < timeline.length; index++) {
									qhvcGodSeesRecordTimelines[index] = new QHVCGodSeesRecordTimeline();
									qhvcGodSeesRecordTimelines[index].setStartMS(timeline[index].getStartMS());
									qhvcGodSeesRecordTimelines[index].setDurationMS(timeline[index].getDurationMS());
									qhvcGodSeesRecordTimelines[index].setUserFlag(timeline[index].getUserFlag());
									qhvcGodSeesRecordTimelines[index].setBackgroundImageNum(timeline[index].getBackgroundImageNum());
									qhvcGodSeesRecordTimelines[index].setBackgroundImageId(timeline[index].getBackgroundImageId());
									recordType = timeline[index].getRecordType();
								}
							}
							item.recordTimelineByTypeListener.onGodSeesRecordTimeline(finalsessionId, qhvcGodSeesRecordTimelines, recordType);
						}
					}
				}, sSessionInfoMap.get(sessionId));
			}
		}

		@Override
		public int onSignallingSendData(final String destId, final String data) {
			
			// The class lock is taken so the send listener cannot be swapped or cleared by
			// stopService during a send.
			synchronized(QHVCNetGodSees.class) {
				// -1 is returned when no send listener is installed, which is the case in tracker
				// mode and in mode 1 before the app sets one.
				int retCode = -1;
				if (null != sOnGodSeesSignallingSendDataListener) {
					NetLogger.e(TAG, "onSignallingSendData destId = " + destId + ", data = "
				            + data);
					
					// The data is encrypted before it reaches the send listener, so MQTT and
					// external transports both carry the same encrypted JSON.
					String jsonStr = encryptSignallingMsg(data);
					retCode = sOnGodSeesSignallingSendDataListener.onGodSeesSignallingSendData(destId, jsonStr);
				}
				return retCode;
			}
		}

		@Override
		public void onTrackerMessage(String from_id, String data) {
			
			// Tracker messages are handled like MQTT messages: they are decrypted, then routed by
			// "model" to GodSees or to the receive listeners, all on the calling thread while
			// holding the class lock.
			synchronized(QHVCNetGodSees.class) {
				NetLogger.i(TAG, "onTrackerMessage from_id = " + from_id 
				            + ",data:" + data);
				
				if (!TextUtils.isEmpty(data)) {
				    try {
				        	
				    	NetLogger.d(TAG, "onMessageArrived: tmq streamSecurity track：" + data);
				    	
	                    data = decryptSignallingData(data);
				        	
				    	JSONObject jsonObject = new JSONObject(data);
			    		// A message without "model", or text that is not JSON, throws here and is
			    		// logged and dropped.
			    		String model = jsonObject.getString("model");
			    		
			    		if (TextUtils.equals(model, MODEL_NAME)) {
			    			GodSees.receiveSignalingMessages(data);
			    		} else {
			    			synchronized(QHVCNetGodSees.class) {
			    				
			    				for (OnGodSeesSignallingReceiveDataListener listener : sOnGodSeesSignallingReceiveDataListeners) {
			    					NetLogger.i(TAG, "track on message receive. call listener: " + listener);
			    					listener.onGodSeesSignallingReceiveData(data);
								}
			    			}
			    		}
			    		
				    } catch (JSONException e) {
				    	NetLogger.e(TAG, "mqtt on message receive. ex: " + e.getMessage());
				    } catch (Throwable t) {
				    	NetLogger.e(TAG, "mqtt on message receive. throwable: " + t.getMessage());
				    }
				}
			}
		}
		
		@Override
		public void onUserRequestDeviceStop(final String sessionId, final int result,
				final String info) {
			
			NetLogger.i(TAG, "onUserRequestDeviceStop sessionId = " + sessionId + ", reasonNo = "
		            + result + " reasonMsg=" + info);
			
			if(!TextUtils.isEmpty(sessionId)){
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.userRequestDeviceStopListener) {
    						item.userRequestDeviceStopListener.onUserRequestDeviceStop(sessionId, result, info);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
		}

		@Override
		public void onRtcSession(final String sessionId, final int result) {
			
			NetLogger.i(TAG, "onRtcSession sessionId = " + sessionId + ", sessionType = "
		            + result);
			
			if(!TextUtils.isEmpty(sessionId)){
    			
    			post(new Runnable() {
    				
    				@Override
    				public void run() {
    					SessionInfo item = sSessionInfoMap.get(sessionId);
    					if (null != item && null != item.rtcSessionListener) {
    						item.rtcSessionListener.onGodSeesRtcSession(sessionId, result);
    					}
    				}
    			},sSessionInfoMap.get(sessionId));
    		}
		}
	};
	
	/**
	 * Pass-through to GodSees. Video-state reports arrive through onVideoState and reach only
	 * sessions with an OnGodSeesVideoStateListener.
	 */
	public static int enableGodSeesMonitorVideoState(boolean enable) {
		
		return GodSees.setMonitorVideoState(enable);
	}

	public static int extendDeviceIdSwitch(int enable) {

		return GodSees.extendDeviceIdSwitch(enable);
	}

    /**
     * 设置指定设备的直连地址。
     * @param serialNumber 设备SN码
     * @param netAddress 网络地址，格式为ip地址
     * @return 0为成功，其他为错误
     */
	public static int setGodSeesDeviceNetworkAddress(String serialNumber,
			String netAddress, int port) {

		return GodSees.setDeviceNetAddr(serialNumber, netAddress, port);
	}
	 
	/**
     * 指定设备的连接方式
     * @param serialNumber 设备SN码
     * @return 固定返回1
     */
    public static int setGodSeesDeviceSupportSignalling(String serialNumber,
    		@QHVCNetGodSeesNetConnectType int connectType) {
		
    	// Registering a serial changes three things: handShake uses these flags, MQTT mode routes
    	// sends over MQTT, and session creation subscribes its topic. Registering the same serial
    	// again overwrites the flags.
    	connectTypeMap.put(serialNumber, connectType);
		NetLogger.i(TAG, "===setGodSeesDeviceSupportSignalling() serialNumber:"
						+ serialNumber + ",connectType:"
						+ connectType + ",sUseInternalSignaling:" + sUseInternalSignaling);

		// Always returns 1, whatever was stored.
		return 1;
    }

    /**
     * Set the max link P2P connection wait time
     * @param time
     * @return
     */
    public static int setGodSeesP2PConnectionSucceedMaxWaitTime(int time){

        // Storing the value stops cloud control from overriding it in updateGodSeesColudControl.
        // Passing -1 would mark it as unset again.
        settingP2PMaxWaitTime = time;
        return GodSees.setMaxWaitP2pTime(time);
    }
    /**
     *
     * @param type
     * @QHVCNetGodSeesNetConnectType
     * @return 0为成功，其他为错误
     */
    public static int setGodSeesNetworkConnectType(@QHVCNetGodSeesNetConnectType int type){
        // Stored so that later cloud-control updates intersect with it: the lower 8 bits are ANDed
        // with the cloud mask before being pushed to GodSees.
        settingNetworkConnectType = type;
        return GodSees.setNetConnectType(type);
    }
    
    /**
     * deviceId指定前缀
     */
    public static void setGodSeesDevicePrefix(String serialNumber, String prefix) {
    	
    	if (null != prefixList) {
			prefixList.put(serialNumber, prefix);
		}
    	
    }

    /**
     * 更新设备前缀：优先使用setGodSeesDevicePrefix设置的值，其次传入值，最后使用businessId
     */
    public static void upDateDevicePrefix(String serialNumber, String prefix) {
        NetLogger.d("---", "upDateDevicePrefix(),serialNumber:" + serialNumber);
        // Priority: a non-empty prefix registered for the serial first, then the prefix argument,
        // then the SDK businessId. For example "abc" becomes "abc/", while a registered "xyz/" is
        // kept as is.
        if (!TextUtils.isEmpty(prefixList.get(serialNumber))) {
            prefix = prefixList.get(serialNumber);
            NetLogger.d("---", "upDateDevicePrefix(),prefixList.get(serialNumber):" + prefixList.get(serialNumber));
        } else if (!TextUtils.isEmpty(prefix)) {
            NetLogger.d("---", "prefix:" + prefix);
            if (!prefix.endsWith("/")) {
                prefix = prefix + "/";
            }
        } else {
            // The fallback reads the SDK config directly and assumes it is present.
            prefix = QHVCSdk.getInstance().getConfig().getBusinessId() + "/";
        }
        // Whatever branch ran, GodSees receives the prefix ending with exactly one added "/" when
        // it lacked one.
        GodSees.setDevicePrefix(serialNumber, !prefix.endsWith("/") ? prefix + "/" : prefix);
    }
    
    private static void updateCC() {
    	
    	// GodSees gets the net section of the current cloud-control JSON together with the current
    	// service area, and these calls run on every start, session creation and download start.
    	GodSees.updateCC(CloudControlNet.getNetCloudCtrolJsonStr(CloudControlManager.getInstance().getConfigJson()),
    			ServiceAreaConfig.getCurrentArea());
    }

    /**
     * Int update godSees video stream security keys.
     *
     * @param sessionId 	会话id
     * @param indexes 加密秘钥索引 GodSees接口返回
     * @param keys 加密秘钥 数组
     * @param algoType 加密算法类型
     * @return
     */
	public static int updateGodSeesVideoStreamSecurityKeys(
			String sessionId,  int[] indexes, String[] keys, int algoType) {

		// Indexes and keys are stored as parallel arrays: keys[i] belongs to indexes[i]. The
		// arrays are stored by reference, not copied.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put(kQHVCNetGodSeesStreamKeysCacheMapIndex, indexes);
		map.put(kQHVCNetGodSeesStreamKeysCacheMapValue, keys);

        // Remove-then-put under the cache lock replaces any earlier keys for the id, so encryption
        // and decryption never mix old and new arrays.
        synchronized (streamKeysCache) {
            streamKeysCache.remove(sessionId);
            streamKeysCache.put(sessionId, map);
        }
		
		// The local cache is updated before GodSees, so signalling encryption can use the new keys
		// even if the native update reports an error.
		return GodSees.updateSecretKey(sessionId, indexes, keys, algoType);
	}

	private static HashMap getStreamKeys(String sessionId) {
		synchronized (streamKeysCache) {
			return streamKeysCache.get(sessionId);
		}
	}

	/**
	 * Finds the key whose index matches the "index" from an incoming message. With indexes [5,7,9]
	 * and keys [k0,k1,k2], index 7 yields k1. If there is no match, or either array is empty, it
	 * returns null.
	 */
	private static String getEncryptKey(String sessionId, int key_index) {
		
		HashMap<String, Object> map = getStreamKeys(sessionId);
		if (null == map) {
			return null;
		}
		
		int[] index = (int[]) map.get(kQHVCNetGodSeesStreamKeysCacheMapIndex);
		String[] keys = (String[]) map.get(kQHVCNetGodSeesStreamKeysCacheMapValue);
		
		if (0 == index.length || 0 == keys.length) {
			return null;
		}
		
		int indexOfArray = -1;
		// The first matching index wins if one is repeated, and the keys array must be at least as
		// long as the index array.
		for (int i = 0; i < index.length; i++) {
			
			if (key_index == index[i]) {
				indexOfArray = i;
				break;
			}
		}
		
		if (-1 == indexOfArray) {
			return null;
		}
		
		return keys[indexOfArray];
	}
	
	/**
	 * Chooses the index used for outgoing encryption. 0 means none, and encryptMsg then sends
	 * plaintext.
	 */
	private static int getEncryptIndex(String sessionId) {
		
		HashMap<String, Object> map = getStreamKeys(sessionId);
		if (null == map) {
			return 0;
		}
		
		int[] indexes = (int[]) map.get(kQHVCNetGodSeesStreamKeysCacheMapIndex);
		if (0 == indexes.length) {
			return 0;
		}
		
		// The element at length/3 is picked: 3 entries give position 1, 5 give position 1, and 1
		// gives position 0.
		int index = indexes[indexes.length / 3];
		
		return index;
	}
	
	/**
	 * Returns the key at the same length/3 position as getEncryptIndex, so the pair matches when
	 * both arrays have equal length.
	 */
	private static String getEncryptKey(String sessionId) {
		
		HashMap<String, Object> map = getStreamKeys(sessionId);
		if (null == map) {
			return null;
		}
		
		String[] keys = (String[]) map.get(kQHVCNetGodSeesStreamKeysCacheMapValue);
		
		if (0 == keys.length) {
			return null;
		}
		
		return keys[keys.length / 3];
	}

	/**
	 * Undoes signalling encryption on the "data" field and returns the whole message as a JSON
	 * string. The input comes back unchanged when it is not JSON, has no "sn", or has a "bc" value
	 * other than empty or "2".
	 */
	private static String decryptSignallingData(String data) {
		
		String ret = data;

        JSONObject msgJSONObject = QHVCToolUtils.stringConvertToJSONObject(data);
        if (null == msgJSONObject){ //若data不是JSONObject格式的数据，则原样返回
            return ret;
        }

		String keyIdx = msgJSONObject.optString(QHVCNET_KEY_SN);
		String base_capacity = msgJSONObject.optString(QHVCNET_KEY_BASE_CAPCITY);
		String msg = msgJSONObject.optString(QHVCNET_KEY_DATA);

        // optString returns "" for missing fields, so an absent "sn" fails the isEmpty check and
        // leaves the message untouched.
        if(!TextUtils.isEmpty(keyIdx) && msg != null) {
            if(TextUtils.isEmpty(base_capacity)) { //原解密流程
                NetLogger.d(TAG, "streamSecurity: 基础能力为空，走原解密流程");
                // With no "bc" field, the key comes from the stream-key cache, found by the
                // message's "sn" and "index", with the algorithm from "algo".
                JSONObject dataJSONObject = decryptMsg(msgJSONObject);
                ret = QHVCToolUtils
                        .jsonObjectConvertToString(dataJSONObject);

            } else if(base_capacity.equals("2")){ //基础能力为2，走baseCapcity解密
                NetLogger.d(TAG, "streamSecurity: 基础能力为2 走baseCapcity解密");
                // With "bc" set to "2", the Base64 payload is RC4-decrypted with the GodSees
                // base-capacity key, without consulting the cache. If rebuilding the JSON fails,
                // the original text is returned.
                String ret_data = RC4.decry_RC4(Base64.decode(msg, Base64.NO_WRAP), GodSees.getBaseCapcityKey());
                try {
                    msgJSONObject.put(QHVCNET_KEY_DATA, ret_data);
                    ret = QHVCToolUtils.jsonObjectConvertToString(msgJSONObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		
		return ret;
	}
	
	/**
	 * Encrypts the "data" field of outgoing signalling JSON. Non-JSON text, messages without "sn",
	 * and messages that already carry "bc" are returned unchanged.
	 */
	private static String encryptSignallingMsg(String data) {
		
		String ret = data;
		
		JSONObject json_data = QHVCToolUtils.stringConvertToJSONObject(data);
		if (null == json_data) {
			return ret;
		}
		
		String sn = json_data.optString(QHVCNET_KEY_SN);
		String base_capacity = json_data.optString(QHVCNET_KEY_BASE_CAPCITY);
		
		
		if(!TextUtils.isEmpty(sn) && TextUtils.isEmpty(base_capacity)) {
			
			// Without cached keys for this "sn" value, the message is sent as plaintext and no
			// "algo" or "index" fields are added.
			if (getStreamKeys(sn) == null) {
                NetLogger.d(TAG, "streamSecurity (encrypt) 不加密 秘钥缓存为空");
                return ret;
            }
			
			json_data = encryptMsg(sn, json_data);
			ret = QHVCToolUtils.jsonObjectConvertToString(json_data);
		} else {
			
			NetLogger.d(TAG, "streamSecurity (encrypt) 不加密加密 sn = " + sn + " ,capacity:" + base_capacity);
		}
		
		return ret;
	}
	
	/**
	 * Adds "algo" and "sn" to the message and, when an RC4 key, index and algorithm 1 are all
	 * available, replaces "data" with the Base64 RC4 ciphertext and sets "index". It changes and
	 * returns the same JSONObject.
	 */
	private static JSONObject encryptMsg(String sn, JSONObject json_data) {

        if (TextUtils.isEmpty(sn) || null == json_data) {
            return json_data;
        }

        try {

            // The algorithm is looked up by "sn", while index and key come from the stream cache
            // under the same id.
            Integer algo = encryptAlgoCache.get(sn);
            int key_index = getEncryptIndex(sn);
            String encrypt_key = getEncryptKey(sn);
            String msg = json_data.optString(QHVCNET_KEY_DATA);

            // "algo" is written before the checks below, so a plaintext message can still say 0,
            // or carry a nonzero algorithm with index 0.
            json_data.put(QHVCNET_KEY_ALGO, algo == null ? 0 : algo.intValue());
            json_data.put(QHVCNET_KEY_SN, sn);

            // Any missing piece, or algorithm 0, sends plaintext with "index" set to 0. decryptMsg
            // treats index 0 as unencrypted.
            if (msg == null || 0 == key_index
                    || encrypt_key == null || algo == null || algo.intValue() == 0) {
                NetLogger.d("tmq",
                        "streamSecurity (encrypt) 不加密 原因 ： sn=" + sn + ",algo=" + algo + ",keyIdx=" + key_index
                                + ",hasKey=" + (encrypt_key != null));
                json_data.put(QHVCNET_KEY_INDEX, 0);
                return json_data;
            }

            String ret_data = null;
            byte[] ret = null;
            // Only algorithm 1 (RC4) produces ciphertext. Any other nonzero value leaves ret null,
            // so "data" stays plain and no index is written.
            if (algo != null && algo.intValue() == QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4) {
                ret = RC4.encry_RC4_byte(msg, encrypt_key);
                NetLogger.d(TAG, "streamSecurity (encrypt) 加密后的数据： " + ret.toString());
            }
            if (ret != null) {
                // NO_WRAP keeps the Base64 on one line, matching the NO_WRAP decode in decryptMsg
                // and decryptSignallingData.
                ret_data = Base64.encodeToString(ret, Base64.NO_WRAP);
                NetLogger.d(TAG, "treamSecurity (encrypt) 编码后的数据： " + ret_data);
                json_data.put(QHVCNET_KEY_INDEX, key_index);
                json_data.put(QHVCNET_KEY_DATA, ret_data);
            }

            NetLogger.d("tmq", "streamSecurity (encrypt) 加密编码流程 结束。");
            return json_data;
        } catch (Exception e) {
            NetLogger.d("tmq", "streamSecurity (encrypt) 加密编码 异常 " + e.toString());
            e.printStackTrace();
            return json_data;
        }
	}
	
	/**
	 * Reverses encryptMsg. It reads "sn", "index", "algo" and "data", looks up the key by sn and
	 * index, and replaces "data" with the RC4 plaintext when algo is 1. Otherwise it returns the
	 * object unchanged.
	 */
	private static JSONObject decryptMsg(JSONObject json_data) {
		 
        if (null == json_data) {
        	return null;
        }

		String sn = json_data.optString(QHVCNET_KEY_SN);
		int key_index = json_data.optInt(QHVCNET_KEY_INDEX);
		// optInt yields 0 for a missing or non-numeric "algo", which the check below treats as
		// unencrypted.
		Integer algo = json_data.optInt(QHVCNET_KEY_ALGO);
		String msg = json_data.optString(QHVCNET_KEY_DATA);

		if (TextUtils.isEmpty(sn) || 0 == key_index || algo == null
				|| 0 == algo.intValue() || msg == null) {
			NetLogger.d("tmq", "streamSecurity (decrypt) 无需解密 sn=" + sn + ",index=" + key_index + ",algo="
                    + algo);
			return json_data;
		}

		// A message encrypted with an index no longer in the cache, for example after the keys
		// were replaced, is passed on still encrypted.
		String encrypt_key = getEncryptKey(sn, key_index);
		if (null == encrypt_key) {
			return json_data;
		}
		
		NetLogger.d("tmq", "streamSecurity (decrypt) 开始解码解密 algo=" + algo + ",keyIdx=" + key_index);
		
		String ret_data = null;
		// Only RC4 (1) is decrypted. If putting the result back fails, the ciphertext stays in
		// "data".
		if (algo == 1) {
			ret_data = RC4.decry_RC4(Base64.decode(msg, Base64.NO_WRAP), encrypt_key);
			try {
				json_data.put(QHVCNET_KEY_DATA, ret_data);
                NetLogger.d(TAG, "streamSecurity: 解密完成 解密后的数据:" + ret_data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return json_data;
	}

}
