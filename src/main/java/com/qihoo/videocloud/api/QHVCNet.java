/*
 * Wraps a local proxy server (LocalServer) and a P2P helper behind static calls: it turns a
 * video's original URL into a play URL routed through one or both, and it exposes precache,
 * cache-size and cache-persistence operations. Every feature is gated by a cloud-control config
 * (CloudControlNet) parsed from CloudControlManager's JSON. That config is loaded in startService,
 * reloaded on each getPlayUrl(rid, url, option) and refreshed by a five-minute timer, and each
 * enable check answers false while it is null. startService stores the business id, device id,
 * channel id and force-P2P flag that the lazily built P2PServerHelper later reads. Two locks split
 * the shared static state: sCCObject guards the config and timer, and sP2pObject guards the
 * helper, context, channel id and force flag. stopService stops the timer, destroys the local
 * server and helper, and clears the P2P fields.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.p2p.P2PServerHelper;
import com.qihoo.videocloud.utils.NetLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.Socks5NativeCallback;

/**
 * 提供网络服务接口(本地服务、预缓存、缓存持久化及P2P)
 */
public class QHVCNet {

	/** 
	 * 错误码：不是视频
	 */
	public final static int QHVC_NET_NOT_VIDEO = -1;
	/**
	 * 错误码：读写失败
	 */
	public final static int QHVC_NET_FILE_IO_FAILED = -2;
	/**
	 * 错误码：无效的文件
	 */
	public final static int QHVC_NET_FILE_INVALID = -3;
	/**
	 * 错误码：拒绝访问
	 */
	public final static int QHVC_NET_ACCESS_DENIED = -4;
	/**
	 * 错误码：存储空间不足
	 */
	public final static int QHVC_NET_NO_SPACE = -5;

	/**
	 * 日志级别：调试
	 */
	public final static int QHVC_NET_LOG_LEVEL_DEBUG = 4;
	/**
	 * 日志级别：信息
	 */
	public final static int QHVC_NET_LOG_LEVEL_INFO = 3;
	/**
	 * 日志级别：警告
	 */
	public final static int QHVC_NET_LOG_LEVEL_WARN = 2;
	/**
	 * 日志级别：错误
	 */
	public final static int QHVC_NET_LOG_LEVEL_FATAL = 1;
	/**
	 * 日志级别：无, 不开启日志
	 */
	public final static int QHVC_NET_LOG_LEVEL_NONE = 0;

	private static final String TAG = "QHVCNet";
	/**
	 * Prefixes put in front of log messages so P2P, persistence and cache calls can be told apart
	 * in the log.
	 */
	private static final String P2P_TAG = "[p2p]";
	private static final String PERSISTENCE_TAG = "[persistence]";
	private static final String CACHE_TAG = "[cache]";

	/**
	 * 连接服务类型：从外部进行配置
	 */
	public final static int QHVCNET_CONNECT_SERVICE_TYPE_EXTERNAL = 1;
	/**
	 * 连接服务类型：从mqtt服务下发的tracker信息
	 */
	public final static int QHVCNET_CONNECT_SERVICE_TYPE_MQTT = 2;
	/**
	 * 连接服务类型：从tracker直接获取
	 */
	public final static int QHVCNET_CONNECT_SERVICE_TYPE_TRACKER = 3;

	/**
	 * 连接服务类型, 参见{@see #QHVCNET_CONNECT_SERVICE_TYPE_EXTERNAL},
	 * {@see #QHVCNET_CONNECT_SERVICE_TYPE_MQTT},
	 * {@see #QHVCNET_CONNECT_SERVICE_TYPE_TRACKER}
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface QHVCNetConnectServiceType {
	}

	public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so";

	/**
	 * 【可选】启动服务参数：渠道id(cid)
	 * <p/>
	 * 数据类型：String.
	 * <p/>
	 */
	public static final String QHVC_NET_PARAM_CHANNEL_ID = "qhvc_net_param_channel_id";
	/**
	 * 【可选】启动P2P服务参数：是否强制走P2P
	 * <p/>
	 * 数据类型：Boolean
	 */
	public static final String QHVC_NET_PARAM_FORCE_P2P = "qhvc_net_param_force_p2p";

	/**
	 * 【可选】参数：是否使用内部信令服务
	 * <p/>
	 * 数据类型：Boolean
	 */
	public static final String QHVC_NET_PARAM_USE_INTERNAL_SIGNALING = "qhvc_net_param_use_internal_signaling";
	/**
	 * 【可选】参数：缓存大小
	 * <p/>
	 * 数据类型：Integer
	 */
	public static final String QHVC_NET_PARAM_CACHE_SIZE = "qhvc_net_param_cache_size";

	/**
	 * P2P任务模式/任务优先级 1:播放 2:下载
	 */
	public static final int QHVC_NET_P2P_TASK_MODE_PLAY = 1;
	public static final int QHVC_NET_P2P_TASK_MODE_DOWNLAOD = 2;
	@Retention(RetentionPolicy.SOURCE)
	@interface QHVCNetOptionKey {}

	/**
	 * getPlayUrl可选参数：是否启用本地服务, 默认true.<p/>
	 * 数据类型 Boolean
	 */
	public static final String QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER = "open_localserver";

	/**
	 * getPlayUrl可选参数：是否启用P2P, 默认true.<p/>
	 * 数据类型 Boolean
	 */
	public static final String QHVC_NET_KEY_OPTION_OPEN_P2P = "open_p2p";

	/**
	 * getPlayUrl可选参数：P2P任务模式.<p/>
	 * {@see #QHVC_NET_P2P_TASK_MODE_PLAY}
	 * {@see #QHVC_NET_P2P_TASK_MODE_DOWNLAOD}
	 * 数据类型 Integer
	 */
	public static final String QHVC_NET_KEY_OPTION_P2P_TASK_MODE = "p2p_task_mode";

	/**
	 * Key of the map passed to P2PServerHelper.initialize; under it goes LocalServer's raw log
	 * level, while the helper's setLogLevel receives the level converted by convertToP2PLogLevel.
	 */
	private static final String QHVC_P2P_PARAM_KEY_LOG_LEVEL = "com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL";

	/**
	 * Business id, channel id and device id go into the same initialize map under these keys, each
	 * replaced by an empty string when missing.
	 */
	private static final String QHVC_P2P_PARAM_KEY_BID = "com.qihoo.videocloud.p2p.core.IP2PServer.BID";
	private static final String QHVC_P2P_PARAM_KEY_CID = "com.qihoo.videocloud.p2p.core.IP2PServer.CID";
	private static final String QHVC_P2P_PARAM_KEY_DEVICE_ID = "com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID";

	/**
	 * Set by startService and cleared by stopService, both under sP2pObject; getP2PServerHelper
	 * passes it to the helper's initialize.
	 */
	protected static Context sContext = null;
	/**
	 * Null until startService sees the channel-id key, and empty when that key holds anything but
	 * a non-empty String; getP2PServerHelper puts an empty string in the params map for null but
	 * passes this field unchanged as initialize's own channel argument.
	 */
	private static String sChannelId = null;
	/**
	 * Passed to createTask for every P2P task; reset to false by stopService.
	 */
	private static boolean sForceP2P = false;


	/**
	 * Lock for sContext, sChannelId, sForceP2P and sP2PServerHelper; every shown call to
	 * getP2PServerHelper holds it.
	 */
	private static final Object sP2pObject = new Object();
	/**
	 * Built lazily by getP2PServerHelper; it stays null until P2P is enabled and both isValid and
	 * initialize succeed.
	 */
	private static P2PServerHelper sP2PServerHelper = null;

	/**
	 * Both ids are stored by startService and are not cleared by stopService, so a later helper or
	 * report still uses them.
	 */
	private static String sDeviceId;
	protected static String sBusinessId;

	/**
	 * Timer and task that refresh sCloudControlNet; both are guarded by sCCObject and replaced
	 * after each stop.
	 */
	private static Timer sCloudControlTimer;
	private static TimerTask sCloudControlTimerTask;

	/**
	 * Last parsed cloud-control config. If parsing yields null, every enable check below returns
	 * false until a later reload succeeds.
	 */
	private static CloudControlNet sCloudControlNet;

	/**
	 * Guards sCloudControlNet, the timer and its task; the enable checks take it for each read.
	 */
	private static final Object sCCObject = new Object();


	private static boolean sP2PEnable;

	/**
	 * Decrypted report key; it stays empty until the first notifyOriginalUrl call fills it.
	 */
	private static String sSecretKey = "";
	/**
	 * Encrypted form of the report key; notifyOriginalUrl decrypts it with RC4 on first use.
	 */
	private static final String ENCRYPT_SECRET_KEY = "574da972dd914758d06eccf4b7733b770b10ec42095f584c8dd564e28798d560228947bf6eaf116a";
	/**
	 * Target passed to Stats.notifyOriginalUrl for original-URL reports.
	 */
	private static final String NOTIFY_SERVER_ADDRESS = "http://stats.example/report";

	/**
	 * 启动P2P及本地服务
	 *
	 * @param context     当前的Android context
	 * @param cacheDir    缓存目录
	 * @param deviceId    设备唯一标识的id
	 * @param businessId  业务id(bid)
	 * @param params      可选参数，无可传null
	 *
	 * @return true表示成功，false表示失败
	 * @deprecated use {@link #startService(Context, String, String, String, Map)} instead
	 */
	@Deprecated
	public static boolean startLocalServer(Context context, String cacheDir, String deviceId,
	                                       String businessId, Map<String, Object> params) {
		return startService(context, cacheDir, deviceId, businessId, params);
	}

	/**
	 * 启动P2P及本地服务
	 *
	 * @param context     当前的Android context
	 * @param cacheDir    缓存目录
	 * @param deviceId    设备唯一标识的id
	 * @param businessId  业务id(bid)
	 * @param params      可选参数，无可传null
	 */
	public static boolean startService(Context context, String cacheDir, String deviceId,
	                                          String businessId, Map<String, Object> params) {
		NetLogger.i(TAG, "start localserver context=" + context + " cacheDir=" + cacheDir
				    + " deviceId=" + deviceId + " bid=" + businessId + " params="
				+ ((params != null) ? params.toString() : "null"));
		// The SDK's net log level is translated and pushed to LocalServer first; a helper created
		// later reads LocalServer.getLogLevel, so it inherits this level.
		QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
		if (config != null) {
			DebugUtils debugUtils = config.getDebugUtils();
			if (debugUtils != null) {
				setLogLevel(convertToLocalserverLogLevel(debugUtils.getNetLogLevel()));
			}
		}

		sBusinessId = businessId;
		sDeviceId = deviceId;
		// Loads the config so the enable checks below see it, then restarts the refresh timer.
		// Stopping first matters: a TimerTask that was already scheduled cannot be scheduled
		// again, and stop nulls it so start builds a new one. The nested synchronized blocks on
		// sCCObject are allowed because Java monitors are re-entrant.
		synchronized (sCCObject) {
			sCloudControlNet = CloudControlNet.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
			if (sCloudControlNet != null) {
				NetLogger.i(TAG, "[start localserver] cloud control net=" + sCloudControlNet.toString());
			}
			stopCloudControlUpdate();
			startCloudControlUpdate();
		}

		synchronized (sP2pObject) {
			sContext = context;
			// A missing key leaves the previous value. A key present with a null, non-String or
			// empty value sets the channel id to empty and logs a warning.
			if (params != null) {
				if (params.containsKey(QHVC_NET_PARAM_CHANNEL_ID)) {
					Object channelId = params.get(QHVC_NET_PARAM_CHANNEL_ID);
					if (channelId != null && channelId instanceof String && !TextUtils.isEmpty((String) channelId)) {
						sChannelId = (String) channelId;
					} else {
						sChannelId = "";
						NetLogger.w(TAG, "channel id param invalid");
					}
				}

				// Same rule as the channel id: a present key with a null or non-Boolean value
				// resets the flag to false.
				if (params.containsKey(QHVC_NET_PARAM_FORCE_P2P)) {
					Object forceP2P = params.get(QHVC_NET_PARAM_FORCE_P2P);
					if (forceP2P != null && forceP2P instanceof Boolean) {
						sForceP2P = (boolean)forceP2P;
					} else {
						sForceP2P = false;
						NetLogger.w(TAG, "force p2p param invalid");
					}
				}
			}

		}
		// LocalServer is initialized only when cloud control enables the local server. Otherwise
		// the call returns false, although the timer and P2P fields above have already been set.
		if (enableNetLocalserver()) {
			return LocalServer.initialize(context, cacheDir, deviceId, businessId, params);
		} else {
			NetLogger.e(TAG, "not enableNetLocalserver");
		}
		return false;
	}

	/**
	 * 是否已经开启本地化服务
	 */
	public static boolean isStartLocalServer() {
		return LocalServer.isInitialized();
	}

	/**
	 * 停止P2P及本地服务
	 * 
	 * @deprecated use {@link #stopService()} instead
	 */
	@Deprecated
	public static void stopLocalServer() {
		stopService();
	}

	/**
	 * 停止P2P及本地服务
	 */
	public static void stopService() {
		// Order: stop the refresh timer, destroy LocalServer, then destroy the helper under the
		// P2P lock. sCloudControlNet is kept, so the enable checks keep answering from the last
		// loaded config.
		NetLogger.i(TAG, "stop localserver");
		stopCloudControlUpdate();

		LocalServer.destroy();
		synchronized(sP2pObject) {
			P2PServerHelper helper = getP2PServerHelper();
			if (helper != null) {
				helper.destroy();
			}
			sP2PServerHelper = null;
			sContext = null;
			sChannelId = null;
			sForceP2P = false;
		}
	}

	/**
	 * 根据输入的url解析出经socks5代理的播放链接
	 */
	public static String getPlayUrl(String rid, String originUrl, String socks5ProxyIp,
			int socks5ProxyPort, String socks5ProxyAuth) {
		// Unlike getPlayUrl(rid, url, option), this path neither reloads the config nor goes
		// through P2P. With the local server disabled it returns the input unchanged.
		if (enableNetLocalserver()) {
			String localserverUrl = LocalServer.getPlayUrl(rid, originUrl, socks5ProxyIp, socks5ProxyPort,
					socks5ProxyAuth);
			NetLogger.i(TAG, "getPlayUrl socks5 url=" + originUrl + " -> localserverUrl=" + localserverUrl);
			return localserverUrl;
		} else {
			return originUrl;
		}
	}

	/**
	 * 根据输入的url解析出经socks5代理的播放链接
	 */
	public static String getPlayUrl(String rid, String originUrl, String socks5ProxyIp,
			int socks5ProxyPort, String socks5ProxyAuth, int socks5ProxyUdpPort) {
		// Same as the five-argument overload, but it also hands the proxy's UDP port to
		// LocalServer.
		if (enableNetLocalserver()) {
			String localserverUrl = LocalServer.getPlayUrl(rid, originUrl, socks5ProxyIp, socks5ProxyPort,
					socks5ProxyAuth, socks5ProxyUdpPort);
			NetLogger.i(TAG, "getPlayUrl socks5 url=" + originUrl + " -> localserverUrl=" + localserverUrl);
			return localserverUrl;
		} else {
			return originUrl;
		}
	}

	/**
	 * 根据输入的url执行预缓存操作
	 *
	 * @param rid 视频流唯一标识keyId
	 * @param originUrl 视频流原始url
	 * @param preCacheSize 预缓存长度
	 * @return 操作结果，true表示成功，false表示失败
	 */
	public static boolean doPrecache(String rid, String originUrl, int preCacheSize) {
		NetLogger.i(TAG, CACHE_TAG + " do pre cache. rid=" + rid + " url=" + originUrl + "preCacheSize="
				+ preCacheSize);
		// Precache needs both the local-server and preload-cache flags (see
		// enableNetPreloadCache); otherwise it returns false without calling LocalServer.
		if (enableNetPreloadCache()) {
			return LocalServer.doPrecache(rid, originUrl, preCacheSize);
		}
		return false;
	}

	/**
	 * 根据输入的url经socks5代理执行预缓存操作
	 *
	 * @param rid 视频流唯一标识keyId
	 * @param originUrl 视频流原始url
	 * @param preCacheSize 预缓存长度
	 * @return 操作结果，true表示成功，false表示失败
	 */
	public static boolean doPrecache(String rid, String originUrl, int preCacheSize, String socks5ProxyIp,
			int socks5ProxyPort, String socks5ProxyAuth) {
		NetLogger.i(TAG, CACHE_TAG + " socks5 do pre cache. rid=" + rid + " url=" + originUrl + "preCacheSize="
				+ preCacheSize + " socks5ProxyIp=" + socks5ProxyIp);
		// Same gate as the plain doPrecache; the proxy settings are only forwarded to LocalServer.
		if (enableNetPreloadCache()) {
			return LocalServer.doPrecache(rid, originUrl, preCacheSize, socks5ProxyIp, socks5ProxyPort,
					socks5ProxyAuth);
		}
		return false;
	}

	/**
	 * 根据输入的url经socks5代理执行预缓存操作
	 *
	 * @param rid 视频流唯一标识keyId
	 * @param originUrl 视频流原始url
	 * @param preCacheSize 预缓存长度
	 * @return 操作结果，true表示成功，false表示失败
	 */
	public static boolean doPrecache(String rid, String originUrl, int preCacheSize, String socks5ProxyIp,
			int socks5ProxyPort, String socks5ProxyAuth, int socks5ProxyUdpPort) {
		NetLogger.i(TAG, CACHE_TAG + " socks5 do pre cache. rid=" + rid + " url=" + originUrl + "preCacheSize="
				+ preCacheSize + " socks5ProxyIp=" + socks5ProxyIp);
		if (enableNetPreloadCache()) {
			return LocalServer.doPrecache(rid, originUrl, preCacheSize, socks5ProxyIp, socks5ProxyPort,
					socks5ProxyAuth, socks5ProxyUdpPort);
		}
		return false;
	}

	/**
	 * 根据输入的url解析出真正的在线播放链接
	 */
	public static String getPlayUrl(String rid, String originUrl) {
		// Only the task mode is set. The two open flags keep their default of true because their
		// keys are absent.
		Map<String, Object> map = new HashMap<>();
		map.put(QHVC_NET_KEY_OPTION_P2P_TASK_MODE, QHVC_NET_P2P_TASK_MODE_PLAY);

		return getPlayUrl(rid, originUrl, map);
	}

	/**
	 * 根据输入的url解析出真正的在线播放链接
	 */
	public static String getPlayUrl(String rid, String originUrl, Map<String, Object> option) {
		// Reloads the config on every call, so cloud-control changes reach play URLs without
		// waiting for the five-minute timer.
		synchronized (sCCObject) {
			sCloudControlNet = CloudControlNet.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
			if (sCloudControlNet != null) {
				NetLogger.i(TAG, "[get play url] cloud control net=" + sCloudControlNet.toString());
			}
		}

		NetLogger.i(TAG, "get play url. rid=" + rid + " originUrl=" + originUrl);
		// An empty or null rid or URL is returned as is (possibly null), without reporting or
		// proxying.
		if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(originUrl)) {
			NetLogger.w(TAG, "get play url. invalid param.");
			return originUrl;
		}

		// Reporting comes before the proxy check, so the original URL is reported even when
		// proxying is off.
		if (enableNotifyOriginalUrl()) {
			// report original url
			notifyOriginalUrl(originUrl);
		}

		if (!enableProxyUrl()) {
			return originUrl;
		}
		boolean openP2P = true;
		boolean openLocalserver = true;
		int p2pTaskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
		// A missing or wrongly typed option falls back to its default: true for both open flags,
		// play (1) for the mode. An Integer mode other than 1 or 2 is logged and replaced by play;
		// for example 3 becomes 1.
		if (option != null && !option.isEmpty()) {
			NetLogger.i(TAG, "get play url. option=" + option.toString());
			Object p2p = option.get(QHVC_NET_KEY_OPTION_OPEN_P2P);
			if (p2p != null && p2p instanceof Boolean) {
				openP2P = (boolean)p2p;
			} else {
				openP2P = true;
			}
			Object localserver = option.get(QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER);
			if (localserver != null && localserver instanceof Boolean) {
				openLocalserver = (boolean)localserver;
			} else {
				openLocalserver = true;
			}

			Object taskMode = option.get(QHVC_NET_KEY_OPTION_P2P_TASK_MODE);
			if (taskMode != null && taskMode instanceof Integer) {
				p2pTaskMode = (int)taskMode;
				if (p2pTaskMode != QHVC_NET_P2P_TASK_MODE_PLAY
						&& p2pTaskMode != QHVC_NET_P2P_TASK_MODE_DOWNLAOD) {
					p2pTaskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
					NetLogger.e(TAG, "getPlayUrl. invalid p2p task mode");
				}
			} else {
				p2pTaskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
			}
		}

		// The config's order field decides the chaining. 0 wraps the P2P URL in a local-server
		// URL; 1 hands the local-server URL to P2P. Each step returns its input when disabled, so
		// with P2P off both orders give just the local-server URL. Any other value returns the
		// original URL.
		if (orderFirstP2pThenLocalserver()) {
			return getLocalserverPlayerUrl(rid, getP2pPlayUrl(rid, originUrl, openP2P, p2pTaskMode), openLocalserver);
		}

		if (orderFirstLocalserverThenP2p()) {
			return getP2pPlayUrl(rid, getLocalserverPlayerUrl(rid, originUrl, openLocalserver), openP2P, p2pTaskMode);
		}

		return originUrl;
	}

	/**
	 * 清除缓存数据
	 */
	public static void clearCache() {
		NetLogger.i(TAG, CACHE_TAG + " clear cache");
		// Gated only by the local-server flag, not by the preload-cache flag.
		if (enableNetLocalserver()) {
			LocalServer.clearCache();
		}
	}

	/**
	 * 获取文件已缓存的大小
	 */
	public static boolean getFileCachedSize(String rid, String url, QHVCNetCachedSize cachedSize) {
		NetLogger.i(TAG, CACHE_TAG + " get file cached size. rid=" + rid + " url=" + url);
		// Returns true only when preload cache is enabled, LocalServer succeeds and the caller's
		// holder is non-null. In that case both sizes are copied from LocalServer's own
		// CachedSize; a null holder yields false even when LocalServer succeeds.
		if (enableNetPreloadCache()) {
			LocalServer.CachedSize size = new LocalServer.CachedSize();
			if (LocalServer.getFileCachedSize(rid, url, size)) {
				if (cachedSize != null) {
					cachedSize.cachedSize = size.cachedSize;
					cachedSize.totalSize = size.totalSize;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 取消此rid的预缓存
	 */
	public static boolean cancelPrecache(String rid) {
		NetLogger.i(TAG, CACHE_TAG + " cancel pre cache. rid=" + rid);
		if (enableNetPreloadCache()) {
			return LocalServer.cancelPrecache(rid);
		}
		return false;
	}

	/**
	 * 获取缓存是否已完成
	 */
	public static boolean isCacheFinished(String rid, String url) {
		NetLogger.i(TAG, CACHE_TAG + " is cache finished. rid=" + rid + " url=" + url);
		// False means either not finished or preload cache disabled; the two cases cannot be told
		// apart.
		if (enableNetPreloadCache()) {
			return LocalServer.isCacheFinished(rid, url);
		}
		return false;
	}

	/**
	 * 获取从当前位置开始可用的缓存, 取本地服务和P2P两者中的较大值
	 *
	 * @param rid 视频流唯一标识keyId
	 * @param originUrl 视频流原始url
	 * @param position 当前位置
	 * @param duration 总长度
	 * @return 可用的缓存, 无可用时返回-1
	 */
	public static int getFileAvailedSize(String rid, String originUrl, int position, int duration) {
		NetLogger.i(TAG, CACHE_TAG + " get file availed size. rid=" + rid + " url=" + originUrl
				+ " currentPosition=" + position + " total=" + duration);
		// Each source starts at -1, meaning unavailable. P2P maps the URL through getP2pUrlByUrl
		// and the helper's getOriginUrl before asking for the cache duration. The result is the
		// larger value: local 12 and P2P -1 give 12; both unavailable give -1.
		int availedSize = -1;
		int p2pSize = -1;
		if (enableNetPreloadCache()) {
			availedSize = LocalServer.getFileAvailedSize(rid, originUrl, position, duration);
		}

		if (enableNetP2p() && !TextUtils.isEmpty(originUrl)) {
			String p2pUrl = getP2pUrlByUrl(originUrl);
			synchronized (sP2pObject) {
				P2PServerHelper helper = getP2PServerHelper();
				if (helper != null) {
					String convertedOriginUrl = helper.getOriginUrl(p2pUrl);
					if (!TextUtils.isEmpty(convertedOriginUrl)) {
						p2pSize = helper.getCacheDuration(convertedOriginUrl, position);
					}
				}
			}
		}
		return availedSize > p2pSize ? availedSize : p2pSize;
	}

	/**
	 * 设置缓存文件的最大大小
	 */
	public static boolean setCacheSize(int cacheSize) {
		NetLogger.i(TAG, CACHE_TAG + " set cache size = " + cacheSize);
		if (enableNetPreloadCache()) {
			return LocalServer.setCacheSize(cacheSize);
		}
		return false;
	}

	/**
	 * 获取全部缓存文件信息
	 */
	public static LocalServer.FileCacheInfo[] getALLCacheFileInfo() {
		NetLogger.i(TAG, CACHE_TAG + " getALLCacheFileInfo");
		// Not gated by cloud control; the call goes straight to LocalServer, as removeCacheFile
		// and getVersion do.
		return LocalServer.getALLCacheFileInfo();
	}

	/**
	 * 移除指定的缓存文件
	 */
	public static int removeCacheFile(LocalServer.FileCacheInfo[] fileCacheInfos) {
		NetLogger.i(TAG, CACHE_TAG + " removeCacheFile" + fileCacheInfos);
		return LocalServer.removeCacheFile(fileCacheInfos);
	}

	/**
	 * 设置日志级别
	 * @param logLevel 日志级别, 参见 QHVC_NET_LOG_LEVEL_*
	 */
	@Deprecated
	public static void setLogLevel(int logLevel) {
		// Only LocalServer's level changes. An existing P2P helper keeps the level it was given
		// when it was created.
		NetLogger.i(TAG, "set log level = " + logLevel);
		LocalServer.setLogLevel(logLevel);
	}

	// 将SDK配置中的网络日志级别转换为本地服务的日志级别
	private static int convertToLocalserverLogLevel(int logLevel) {
		// Maps the SDK level to this class's constants: 0 or 1 give DEBUG (4), 2 gives INFO (3), 3
		// or 4 give WARN (2), 6 gives FATAL (1). Any other value, for example 5, is logged and
		// gives NONE (0).
		switch (logLevel) {
			case 0:
			case 1:
				return QHVC_NET_LOG_LEVEL_DEBUG;
			case 2:
				return QHVC_NET_LOG_LEVEL_INFO;
			case 3:
			case 4:
				return QHVC_NET_LOG_LEVEL_WARN;
			case 6:
				return QHVC_NET_LOG_LEVEL_FATAL;
			default:
				NetLogger.e(TAG, "invalid log level: " + logLevel);
				return QHVC_NET_LOG_LEVEL_NONE;
		}
	}

	// 将本地服务的日志级别转换为P2P的日志级别
	private static int convertToP2PLogLevel(int logLevel) {
		// Maps this class's levels to the P2P scale: FATAL (1) gives 4, WARN (2) gives 3, INFO (3)
		// gives 2, DEBUG (4) gives 0. Anything else, including NONE (0), falls through to 5.
		switch (logLevel) {
			case QHVCNet.QHVC_NET_LOG_LEVEL_FATAL:
				return 4;
			case QHVCNet.QHVC_NET_LOG_LEVEL_WARN:
				return 3;
			case QHVCNet.QHVC_NET_LOG_LEVEL_INFO:
				return 2;
			case QHVCNet.QHVC_NET_LOG_LEVEL_DEBUG:
				return 0;
		}
		return 5;
	}

	/**
	 * 设置P2P产生的缓存文件的缓存目录
	 */
	public static void setP2PCacheDir(String cacheDir) {
		NetLogger.i(TAG, P2P_TAG + " set p2p cache dir. cacheDir=" + cacheDir);
		// A static call that needs no helper instance; it is forwarded only while P2P is enabled,
		// as are setP2PCacheSize and clearP2PCache.
		if (enableNetP2p()) {
			P2PServerHelper.setP2PCacheDir(cacheDir);
		}
	}

	/**
	 * 设置P2P产生的缓存文件的最大缓存大小
	 */
	public static void setP2PCacheSize(int cacheSize) {
		NetLogger.i(TAG, P2P_TAG + " set p2p cache size. cacheSize=" + cacheSize);
		if (enableNetP2p()) {
			P2PServerHelper.setCacheSize(cacheSize);
		}
	}

	/**
	 * 取消P2P任务
	 */
	public static void cancelP2pTask(String playUrl) {
		NetLogger.i(TAG, P2P_TAG + " cancel p2p task. param url =" + playUrl);
		// The play URL is first reduced to the address encoded after &u=, when present. The helper
		// is then asked for the original URL of that task. The cancel goes to the original URL
		// when one is found, otherwise to the extracted URL itself. Both callbacks ignore the
		// result code, so nothing is reported back.
		if (enableNetP2p() && !TextUtils.isEmpty(playUrl)) {
			String p2pUrl = getP2pUrlByUrl(playUrl);
			NetLogger.i(TAG, P2P_TAG + " cancel p2p task. parse p2p url result =" + p2pUrl);
			if (!TextUtils.isEmpty(p2pUrl)) {
				synchronized (sP2pObject) {
					P2PServerHelper helper = getP2PServerHelper();
					if (helper != null) {
						String originUrl = helper.getOriginUrl(p2pUrl);
						if (!TextUtils.isEmpty(originUrl)) {
							NetLogger.i(TAG, P2P_TAG + " cancel p2p task. cancelTask origin url =" + originUrl);
							helper.cancelTask(originUrl, new P2PServerHelper.CancelTaskCallback() {
								@Override
								public void onCallback(int i) {

								}
							});
						} else {
							NetLogger.i(TAG, P2P_TAG + " cancel p2p task. try cancelTask url=" + p2pUrl);
							helper.cancelTask(p2pUrl, new P2PServerHelper.CancelTaskCallback() {
								@Override
								public void onCallback(int i) {

								}
							});
						}
					} else {
						NetLogger.w(TAG, P2P_TAG + " cancel p2p task. P2PServerHelper == null");
					}
				}
			}
		}
	}

	/**
	 * 清除P2P缓存
	 */
	public static void clearP2PCache() {
		NetLogger.i(TAG, P2P_TAG + " clear p2p cache");
		if (enableNetP2p()) {
			P2PServerHelper.clearCache();
		}
	}

	/**
	 * Lazily builds the helper; the field is set only when isValid() passes and kept only when
	 * initialize returns ERROR_OK. On either failure it stays null, so the next call tries again.
	 * The helper's setLogLevel gets the converted level, while the params map holds LocalServer's
	 * raw level.
	 */
	private static P2PServerHelper getP2PServerHelper() {
		if (sP2PServerHelper == null) {
			if (enableNetP2p()) {
				P2PServerHelper helper = new P2PServerHelper();
				if (helper.isValid()) {
					sP2PServerHelper = helper;
				}
			}
			if (sP2PServerHelper != null) {
				sP2PServerHelper.setLogLevel(convertToP2PLogLevel(LocalServer.getLogLevel()));
				Map<String, Object> params = new HashMap<>();
				params.put(QHVC_P2P_PARAM_KEY_BID, !TextUtils.isEmpty(sBusinessId) ? sBusinessId : "");
				params.put(QHVC_P2P_PARAM_KEY_CID, !TextUtils.isEmpty(sChannelId) ? sChannelId : "");
				params.put(QHVC_P2P_PARAM_KEY_DEVICE_ID, !TextUtils.isEmpty(sDeviceId) ? sDeviceId : "");
				params.put(QHVC_P2P_PARAM_KEY_LOG_LEVEL, LocalServer.getLogLevel());
				// The user id is empty unless the SDK config supplies a non-empty one.
				QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
				String userId = "";
				if (config != null) {
					if (!TextUtils.isEmpty(config.getUserId())) {
						userId = config.getUserId();
					}
				}

				int result = sP2PServerHelper.initialize(sContext, P2PServerHelper.getP2PCacheDir(),
						sChannelId, userId, params);
				if (result != P2PServerHelper.ERROR_OK) {
					sP2PServerHelper = null;
				}
			}
		}

		return sP2PServerHelper;
	}

	/**
	 * If createTask returns null or a URL equal to the input (ignoring case), there is no P2P
	 * route and the input comes back. Only a different URL is returned, and only after
	 * setVideoRate is called on the original URL with 10000.
	 */
	private static String getP2pPlayUrl(String rid, String originUrl, boolean openP2p, int p2pTaskMode) {
		if (enableNetP2p()) {
			if (openP2p) {
				synchronized(sP2pObject) {
					P2PServerHelper helper = getP2PServerHelper();
					if (helper != null) {
						String p2pUrl = helper.createTask(originUrl, p2pTaskMode, sForceP2P);
						NetLogger.i(TAG, "get p2p play url. " + " originUrl=" + originUrl + " -> p2pUrl=" + p2pUrl);
						if (p2pUrl != null && p2pUrl.compareToIgnoreCase(originUrl) != 0) {
							helper.setVideoRate(originUrl, 10000);
							return p2pUrl;
						} else {
							NetLogger.v(TAG, "get p2p play url. p2pUrl equal originUrl");
						}
					} else {
						NetLogger.v(TAG, "get p2p play url. p2PServerHelper == null");
					}
				}
			} else {
				NetLogger.v(TAG, "get p2p play url. userOpen=" + openP2p);
			}
		} else {
			NetLogger.i(TAG, "get p2p play url. enableNetP2p=" + enableNetP2p());
		}

		return originUrl;
	}

	/**
	 * Returns the input when the local server is disabled, when the caller opted out, or when
	 * LocalServer returns an empty or null URL.
	 */
	private static String getLocalserverPlayerUrl(String rid, String originUrl, boolean userOpen) {
		String localserverUrl;
		if (enableNetLocalserver()) {
			if (userOpen) {
				localserverUrl = LocalServer.getPlayUrl(rid, originUrl);
				NetLogger.i(TAG, "get localserver play url. url=" + originUrl + " -> localserverUrl=" + localserverUrl);
				if (TextUtils.isEmpty(localserverUrl)) {
					NetLogger.w(TAG, "get localserver play url. dst url is empty use originUrl"
					        + originUrl);
					localserverUrl = originUrl;
				}
			} else {
				localserverUrl = originUrl;
				NetLogger.i(TAG, "get localserver play url. userOpen=" + userOpen);
			}
		} else {
			localserverUrl = originUrl;
		}
		return localserverUrl;
	}

	/**
	 * 获取Url对应的P2P任务信息
	 * @param url 播放地址Url
	 * @param taskInfo 任务信息
	 * @return 错误码error, 失败返回-1
	 */
	public static int getP2pTaskInfo(String url, P2PServerHelper.TaskInfo taskInfo) {
		// Returns -1 when P2P is disabled, the URL is empty, no helper exists, or the helper knows
		// no original URL; otherwise it returns whatever the helper's getTaskInfo returns.
		if (enableNetP2p() && !TextUtils.isEmpty(url)) {
			String p2pUrl = getP2pUrlByUrl(url);
			synchronized(sP2pObject) {
				P2PServerHelper helper = getP2PServerHelper();
				if (helper != null) {
					String originUrl = helper.getOriginUrl(p2pUrl);
					if (!TextUtils.isEmpty(originUrl)) {
						return helper.getTaskInfo(originUrl, taskInfo);
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 获取Url对应的P2P厂商标识
	 * @param url 播放地址Url
	 * @return 厂商标识, 无则返回空字符串
	 */
	public static String getP2pVendorByUrl(String url) {
		// The URL only serves to check that the helper maps it to a task. The returned key comes
		// from the helper, not from the URL.
		if (enableNetP2p() && !TextUtils.isEmpty(url)) {
			String p2pUrl = getP2pUrlByUrl(url);
			synchronized(sP2pObject) {
				P2PServerHelper helper = getP2PServerHelper();
				if (helper != null) {
					String originUrl = helper.getOriginUrl(p2pUrl);
					if (!TextUtils.isEmpty(originUrl)) {
						return helper.getKey();
					}
				}
			}
		}
		return "";
	}

	/**
	 * 从本地服务的播放地址中解析出 &u= 参数所编码的地址
	 */
	private static String getP2pUrlByUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			try{
				String[] spts = url.split("&u=", 3);
				if (null != spts && spts.length >= 2 && !haveLocalhostTagMoreThanTwice(spts[0])) {
					url = UrlSafeEncode.decode(spts[1]);
					if (!TextUtils.equals(url, spts[1])) {
						NetLogger.d(TAG, spts[1] + " --url decode--> " + url);
					}
				}
			}catch (IndexOutOfBoundsException e){

				// url still holds the input here, because it is reassigned only after decode
				// returns.
				NetLogger.w(TAG,"parse url = " + e.getMessage());
			}
		}
		return url;
	}

	private static boolean haveLocalhostTagMoreThanTwice(String str) {
		if (!TextUtils.isEmpty(str)) {
			int count = 0;
			int index = 0;
			while (true) {
				index = str.indexOf("127.0.0.1", index);
				if (index != -1) {
					index = index + 9;
					count = count + 1;
					if (count >= 2) {
						return true;
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	///////////////////////////////////////////////////////////////////
	/**
	 * 云控启动定时器，定时5分钟拉取云控配置
	 */
	private static void startCloudControlUpdate() {
		// An existing timer and task are reused. The first refresh runs after 1000 * 60 * 5 =
		// 300000 ms and then every 5 minutes. Any exception thrown while scheduling is swallowed,
		// so a scheduling failure just leaves the config without periodic refresh.
		synchronized (sCCObject) {
			if (sCloudControlTimer == null) {
				sCloudControlTimer = new ShadowTimer("\u200bcom.qihoo.videocloud.api.QHVCNet");
			}

			if (sCloudControlTimerTask == null) {
				sCloudControlTimerTask = new TimerTask() {
					@Override
					public void run() {
						synchronized (sCCObject) {
							// The periodic refresh replaces the config under the same lock the
							// enable checks use; it does not touch the timer.
							sCloudControlNet = CloudControlNet
									.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
							if (sCloudControlNet != null) {
								NetLogger.i(TAG, "[update] localserver cloud control. net=" + sCloudControlNet.toString());
							}
						}
					}
				};
			}
			try {
				sCloudControlTimer.scheduleAtFixedRate(sCloudControlTimerTask, 1000 * 60 * 5, 1000 * 60 * 5);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 云控关闭定时器
	 */
	private static void stopCloudControlUpdate() {
		// Both are nulled after cancel because a cancelled Timer or TimerTask cannot be scheduled
		// again; the next start creates new ones.
		synchronized (sCCObject) {
			if (sCloudControlTimerTask != null) {
				sCloudControlTimerTask.cancel();
				sCloudControlTimerTask = null;
			}

			if (sCloudControlTimer != null) {
				sCloudControlTimer.cancel();
				sCloudControlTimer = null;
			}
		}
	}
	
	/**
	 * Each enable check reads the config under sCCObject, treats a null config as off, and counts
	 * a feature as on only when its field equals exactly 1.
	 */
	private static boolean enableNetLocalserver() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getEnableLocalserver() == 1;
			}
			return false;
		}
	}
	
	private static boolean enableNetP2p() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getEnableP2P() == 1;
			}
			return false;
		}
	}
	
	/**
	 * The preload check also needs the local-server flag; for example local server 0 with preload
	 * 1 gives false.
	 */
	private static boolean enableNetPreloadCache() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getEnableLocalserver() == 1
						&& sCloudControlNet.getEnablePreloadCache() == 1;
			}
			return false;
		}
	}
	
	/**
	 * Persistence likewise needs the local-server flag in addition to its own.
	 */
	private static boolean enableNetPersistence() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getEnableLocalserver() == 1
						&& sCloudControlNet.getEnablePersistence() == 1;
			}
			return false;
		}
	}
	
	private static boolean enableProxyUrl() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getEnableProxyUrl() == 1;
			}
			return false;
		}
	}
	
	private static boolean enableNotifyOriginalUrl() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getNotifyOriginalUrl() == 1;
			}
			return false;
		}
	}
	
	/**
	 * An order field of 0 means P2P first and 1 means local server first. Any other value makes
	 * both checks false, and getPlayUrl then returns the original URL.
	 */
	private static boolean orderFirstP2pThenLocalserver() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getFirstLocalserverThenP2P() == 0;
			}
			return false;
		}
	}
	
	private static boolean orderFirstLocalserverThenP2p() {
		synchronized (sCCObject) {
			if (sCloudControlNet != null) {
				return sCloudControlNet.getFirstLocalserverThenP2P() == 1;
			}
			return false;
		}
	}

	private static void notifyOriginalUrl(String originUrl) {
		// The key is decrypted once and cached. If decryption gives an empty result, it is tried
		// again on the next call.
		if (TextUtils.isEmpty(sSecretKey)) {
			sSecretKey = RC4.decry_RC4(ENCRYPT_SECRET_KEY, "RC4_KEY_PLACEHOLDER");
		}

		// Only URLs starting with "http" are reported; that prefix also covers "https".
		if (!TextUtils.isEmpty(originUrl) && originUrl.startsWith("http")) {
			// bid
			// cid
			// act
			// url
			// m2
			TreeMap<String, String> params = new TreeMap<>();
			params.put("bid", sBusinessId != null ? sBusinessId : "");
			params.put("cid", sChannelId != null ? sChannelId : "");
			params.put("act", "log");
			params.put("url", originUrl);

			QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
			if (config != null) {
				// m2 is added only when the SDK config has a non-empty machine id.
				if (!TextUtils.isEmpty(config.getMachineId())) {
					params.put("m2", config.getMachineId());
				}
			}

			Stats.notifyOriginalUrl(NOTIFY_SERVER_ADDRESS, sSecretKey, params);
		}
	}



	/**
	 * 开始缓存持久化
	 * 成功返回true, 失败返回false
	 */
	public static boolean cachePersistence(String rid, String url, String savePath){
		NetLogger.i(TAG, PERSISTENCE_TAG + " cache persistence. rid=" + rid + " url=" + url + " path=" + savePath);
		// Every persistence call needs both the local-server and persistence flags. When either is
		// off, the call returns false or does nothing, without calling LocalServer.
		if (enableNetPersistence()) {
			return LocalServer.cachePersistence(rid, url, savePath);
		}
		return false;
	}

	/**
	 * 取消缓存持久化
	 * 成功返回true, 失败返回false
	 */
	public static boolean cancelCachePersistence(String rid, boolean deleteFile){
		NetLogger.i(TAG, PERSISTENCE_TAG + " cancel cache persistence. rid=" + rid + " deleteFile=" + deleteFile);
		if (enableNetPersistence()) {
			return LocalServer.cancelCachePersistence(rid, deleteFile);
		}
		return false;
	}

	/**
	 * 暂停缓存持久化
	 * 失败返回false
	 */
	public static boolean pauseCachePersistence(String rid){
		NetLogger.i(TAG, PERSISTENCE_TAG + " pause cache persistence. rid=" + rid);
		if (enableNetPersistence()) {
			return LocalServer.pauseCachePersistence(rid);
		}
		return false;
	}

	/**
	 * 恢复缓存持久化
	 * 失败返回false
	 */
	public static boolean resumeCachePersistence(String rid){
		NetLogger.i(TAG, PERSISTENCE_TAG + " resume cache persistence. rid=" + rid);
		if (enableNetPersistence()) {
			return LocalServer.resumeCachePersistence(rid);
		}
		return false;
	}

	/**
	 * 返回 {@code rid} 持久化进度成功返回true
	 * 失败返回false
	 */
	public static boolean getCachePersistenceSize(String rid, QHVCNetCachedSize cachedSize) {
		NetLogger.i(TAG, PERSISTENCE_TAG + " get cache persistence size. rid=" + rid);
		if (enableNetPersistence()) {
			LocalServer.CachedSize size = new LocalServer.CachedSize();
			// Same contract as getFileCachedSize: true only when LocalServer succeeds and the
			// holder is non-null, with both sizes copied over.
			if (LocalServer.getCachePersistenceSize(rid, size)) {
				if (cachedSize != null) {
					cachedSize.cachedSize = size.cachedSize;
					cachedSize.totalSize = size.totalSize;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断 {@code rid} 缓存持久化是否完成。
	 */
	public static boolean isCachePersistenceFinished(String rid){
		NetLogger.i(TAG, PERSISTENCE_TAG + " is cache persistence finished");
		if (enableNetPersistence()) {
			return LocalServer.isCachePersistenceFinished(rid);
		}
		return false;
	}

	/**
	 * 重建持久化信息
	 * 成功返回true, 失败返回false
	 */
	public static boolean rebuildPersistence(String rid, String url, String savePath){
		NetLogger.i(TAG, PERSISTENCE_TAG + " rebuild persistence. rid=" + rid + " url=" + url + " path=" + savePath);
		if (enableNetPersistence()) {
			return LocalServer.rebuildPersistence(rid, url, savePath);
		}
		return false;
	}

	/**
	 * 开启/关闭缓存
	 */
	public static void enableCache(boolean enable){
		NetLogger.i(TAG, PERSISTENCE_TAG + " enable cache. enableCache=" + enable);
		// Gated by the persistence flag, not the preload-cache flag; the same holds for
		// isEnableCache and both mobile-network precache calls.
		if (enableNetPersistence()) {
			LocalServer.enableCache(enable);
		}
	}

	/**
	 * 是否开启缓存
	 */
	public static boolean isEnableCache(){
		NetLogger.i(TAG, PERSISTENCE_TAG + " is enable cache");
		if (enableNetPersistence()) {
			return LocalServer.isEnableCache();
		}
		return false;
	}

	/**
	 * 设置缓存持久化回调
	 */
	public static void setCachePersistenceCallback(final QHVCNetCachePersistenceCallback persistenceCallback){
		NetLogger.i(TAG, PERSISTENCE_TAG + " set cache persistence callbac=" + persistenceCallback);
		// The caller's callback is wrapped in a LocalServer.CachePersistenceCallback that forwards
		// each event unchanged, and null clears the registration. With persistence disabled,
		// nothing reaches LocalServer in either case.
		if (enableNetPersistence()) {
			if (persistenceCallback != null) {
				LocalServer.setCachePersistenceCallback(new LocalServer.CachePersistenceCallback() {
					@Override
					public void onStart(String rid) {
						persistenceCallback.onStart(rid);
					}
					
					@Override
					public void onFailed(String rid, int errorcode, String errorMsg) {
						persistenceCallback.onFailed(rid, errorcode, errorMsg);
					}

					@Override
					public void onProgress(String rid, long cached, long total, double speed) {
						persistenceCallback.onProgress(rid, cached, total, speed);
					}
					
					@Override
					public void onSuccess(String rid) {
						persistenceCallback.onSuccess(rid);
					}
				});
			} else {
				LocalServer.setCachePersistenceCallback(null);
			}
		}
	}

	/**
	 * 设置移动网络下是否允许预缓存
	 */
	public static void enablePrecacheInMobileNetwork(boolean enable) {
		NetLogger.i(TAG, PERSISTENCE_TAG + " enable pre cache in mobile network. enable=" + enable);
		if (enableNetPersistence()) {
			LocalServer.enablePrecacheInMobileNetwork(enable);
		}
	}

	/**
	 * 非wifi环境下，是否可以进行预缓存操作
	 */
	public static boolean isEnablePrecacheInMobileNetwork() {
		NetLogger.i(TAG, PERSISTENCE_TAG + " is enable pre cache in mobile network");
		if (enableNetPersistence()) {
			return LocalServer.isEnablePrecacheInMobileNetwork();
		}
		return false;
	}

	/** 获取LocalServer版本 */
	public static String getVersion() {
		NetLogger.i(TAG, "get version");
		return LocalServer.getVersion();
	}

	/**
	 * Not gated by cloud control; the callback is handed straight to Socks5NativeCallback.
	 */
	public static void setSocks5HeaderCallBack(Socks5HeaderCallback cb) {
		Socks5NativeCallback.setSocks5HeaderCallBack(cb);
	}

	/**
	 * socks5 请求头回调
	 */
	public interface Socks5HeaderCallback {
		String getUrlHeader(String url);
	}

	/**
	 * 缓存持久化的回调接口
	 */
	public interface QHVCNetCachePersistenceCallback {
		/**
		 * 成功开始缓存
		 *
		 * @param rid 当前视频流唯一标识keyId
		 */
		void onStart(String rid);

		/**
		 * 缓存失败
		 *
		 * @param rid 当前视频流唯一标识keyId
		 * @param errorcode 失败时回调的错误码
		 * @param errorMsg 失败时回调的错误信息
		 */
		void onFailed(String rid, int errorcode, String errorMsg);

		/**
		 * 缓存过程中的回调
		 *
		 * @param rid 当前视频流唯一标识keyId
		 * @param cachedSize 已缓存的数据大小
		 * @param totalSize 总的数据大小
		 * @param speed 当前的下载速度
		 */
		void onProgress(String rid, long cachedSize, long totalSize, double speed);

		/**
		 * 缓存完成
		 *
		 * @param rid 当前视频流唯一标识keyId
		 */
		void onSuccess(String rid);
	}

	/**
	 * 缓存大小
	 */
	public static class QHVCNetCachedSize {
		/**
		 * 已缓存的大小
		 */
		public long cachedSize;
		/**
		 * 总的大小
		 */
		public long totalSize;
	}
}
