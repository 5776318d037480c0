package net.renrira.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.utils.NetLogger;
import com.qihoo.livecloud.network.NetworkStateMonitor;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renrira.videocloud.localserver.SslHelper;

public class LocalServer {

    private static final String VERSION = "2.9.9.21083101";
    private static final String TAG = "LocalServer";
    private static final String TAG_NATIVE = "net_native";

    //cache size
    public static final String PARAM_CACHE_SIZE = "param_cache_size";

    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so";

    /*error code of the callback in progress-callback*/
    public static final int E_FILE_INVALID      = -3;    //无效的file/hash
    public static final int E_FILE_IO_FAILED    = -2;    //文件IO操作失败
    public static final int E_NOT_VIDEO         = -1;    //提供的链接非视频连接,不适合本地代理
    public static final int E_ACCESS_DENIED     = -4;    //用户网络被禁用
    public static final int E_NO_SPACE          = -5;    //磁盘空间不足

    /**
     * LOG-LEVEL
     */
    public static final int LOG_NONE    = 0;
    public static final int LOG_FATAL   = 1;
    public static final int LOG_WARN    = 2;
    public static final int LOG_INFO    = 3;
    public static final int LOG_DEBUG   = 4;

    /**
     * 初始化状态
     *
     * @see #initialize(Context, String, String, String, Map)
     */
    private static boolean sInit;

    /**
     * 是否使用缓存
     */
    private static boolean sEnableCahce = true;

    /**
     * 移动网络下是否允许预加载, 默认不允许
     * <code>true</code>:移动网络下可预加载
     * <code>false</code>:移动网络下不可预加载
     */
    private static boolean sEnablePrecacheInMobileNetwork = false;

    /**
     * 是否进行测试(只打开了测试文件开关)
     */
    private static boolean sTestClose;

    /**
     * 日志等级
     */
    private static int sLogLevel;

    private static Context sContext;

    /**
     * SSL库路径参数
     */
    private static final String PARAM_SSL_PATH = "param_ssl_path";

    /**
     * 缓存持久化回调对象
     */
    private static CachePersistenceCallbackProxy sCachePersistenceCallback;

    // 类加载时即尝试加载本地库
    static {
        // Runs once when the class loads, so the native methods can already bind before
        // initialize; any failure is only logged there.
        loadLibrary(null);
    }

    /**
     * 网络变化监听
     */
    private static NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {

        // -1 means no callback has arrived yet, which tells the first report apart from a real
        // change.
        private int mLastNetworkType = -1;

        @Override
        public void onNetworkChange(int currentNetworkType) {
            if (LocalServer.sLogLevel != LOG_NONE) {
                Log.d(TAG, "onNetworkChange type=" + NetworkStateMonitor.getNetworkType(currentNetworkType));
            }
            // Repeated reports of the same network type are ignored, so precache state is not
            // pushed again and DNS is not cleared needlessly.
            if (mLastNetworkType == currentNetworkType) {
                return;
            }

            // The first callback after registration only records the starting network, so the DNS
            // cache is cleared and GodSees is told only on a real change after that.
            if (mLastNetworkType != -1) {
                //非首次回调时网络发生了变化, 清除DNS缓存并通知GodSees
                LocalServer.ClearDNSCache();
                GodSees.networkChange(currentNetworkType);
            }
            // Precache permission is re-evaluated on every distinct network type, including the
            // first one seen.
            LocalServer.checkCurrentNetwork();
            mLastNetworkType = currentNetworkType;
        }
    };

    /**
     * Tries LocalSoLoadManager by reflection first, then falls back to System.loadLibrary.
     * transcore is always loaded before localserver on both paths. The context argument is never
     * used, and initialize calls this a second time.
     */
    private static void loadLibrary(Context context) {
        try {
            Class<?> soLoadManager = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
            Method method = soLoadManager.getMethod("loadLibrary", String.class);
            method.invoke(null, "transcore");
            method.invoke(null, "localserver");
        } catch (Throwable e) {
            Log.d(TAG, "loadLibrary localserver failed by relinker, e=" + e.getMessage());
            try {
                System.loadLibrary("transcore");
                System.loadLibrary("localserver");
            } catch (Throwable ue) {
                Log.d(TAG, "loadLibrary localserver failed, e=" + ue.getMessage());
            }
        }
    }

    /**
     * 根据当前网络设置是否允许预加载: wifi下始终允许,
     * 其他网络下由sEnablePrecacheInMobileNetwork决定
     */
    private static void checkCurrentNetwork() {
        // Network type 1 is treated as wifi, where precaching is always allowed. Any other type
        // follows sEnablePrecacheInMobileNetwork.
        if (NetworkStateMonitor.getNetworkType(sContext) == 1) {
            EnablePrecache(1);
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "enablePrecache network=wifi, enable=" + true);
            }
        } else {
            EnablePrecache(sEnablePrecacheInMobileNetwork ? 1 : 0);
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "enablePrecache network=not wifi, enable=" + sEnablePrecacheInMobileNetwork);
            }
        }
    }

    /**
     * 权限检查
     *
     * @return 权限检查通过: true;  否则: false
     */
    public static boolean isAuthOk() {
        int errcode = QHVCAppAuth.getInstance().getAuthStatus();
        // Only status 1 counts as authorized; any other value blocks the call that asked.
        if (errcode != 1) {
            if (sLogLevel != LOG_NONE) {
                Log.e(TAG, "LocalServer auth fail! errCode=" + errcode);
            }
            return false;
        }
        return true;
    }

    /**
     * 初始化代理服务
     * @param cacheDir  缓存路径
     * @param deviceId  设备ID
     * @return <code>true</code>:初始化成功;   <code>false</code>:初始化失败
     */
    public static synchronized boolean initialize(Context context, String cacheDir, String deviceId, String peerId, Map<String, Object> params) {
        // A repeated call returns true without re-checking the arguments or applying the new
        // params.
        if (sInit) {
            if (sLogLevel != LOG_NONE) {
                Log.i(TAG, "LocalServer already init.");
            }
            return true;
        }
        if (!LocalServerPlugin.getInstance().isPluginValid()) {
            if (sLogLevel != LOG_NONE) {
                Log.e(TAG, "LocalServer plugin invalid!");
            }
            return false;
        }
        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(deviceId)) {
            if (sLogLevel != LOG_NONE) {
                Log.e(TAG, "LocalServer param invalid. cacheDir=" + cacheDir + ", deviceId=" + deviceId);
            }
            return false;
        }
        File cacheDirObj = new File(cacheDir);
        // mkdirs can fail silently, so the directory is checked again afterwards.
        if (!cacheDirObj.exists()) {
            cacheDirObj.mkdirs();
            if (!cacheDirObj.exists()) {
                if (sLogLevel != LOG_NONE) {
                    Log.e(TAG, "LocalServer cache dir not exist!");
                }
                return false;
            }
        }
        if (!cacheDirObj.canRead() || !cacheDirObj.canWrite()) {
            if (sLogLevel != LOG_NONE) {
                Log.e(TAG, "LocalServer cache dir cannot read or write!");
            }
            return false;
        }

        // The application context is kept, so an Activity passed in is not held after it ends.
        sContext = context.getApplicationContext();
        loadLibrary(sContext);

        Version.check("2.0.3.0");
        ModuleVersion.setLocalServerVersion(getVersion());

        // A null params is replaced with a new map, so the SSL path can still be added. A caller's
        // map gets PARAM_SSL_PATH written into it.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        /*非x86平台下传入SSL库路径*/
        if (!SslHelper.isX86()) {
            params.put(PARAM_SSL_PATH,SslHelper.getPluginDir(sContext));
        }

        try {
            // A null peerId is sent to native code as an empty string.
            Initialize(cacheDir, deviceId, peerId == null ? "" : peerId, params);
            sInit = true;
        } catch (Throwable e) {
            sInit = false;
            Log.e(TAG, "localserver Initialize failed, e=" + e.getMessage());
            return false;
        }

        // A "__DEBUG__" file in the cache dir turns on sTestClose. After that, play URLs come back
        // unchanged, precache reports success without doing anything, and cache-file queries
        // return null or 0.
        File flagFile = new File(cacheDir, "__DEBUG__");
        if (flagFile.exists()) {
            sTestClose = true;
        }

        // Failing to register the network listener does not fail init. Precache state is still set
        // once just below.
        try {
            NetworkStateMonitor.getInstance().registerNetReceiver(sContext, mNetworkChangeListener);
        } catch (Throwable e) {
            if (sLogLevel != LOG_NONE) {
                Log.d(TAG, "registerNetReceiver failed, e=" + e.getMessage());
            }
        }

        checkCurrentNetwork();


        return true;

    }

    /**
     * 销毁释放
     */
    public static synchronized void destroy() {
        if (!sInit) {
            return;
        }
        // The receiver is unregistered before the native Destroy, so a network callback cannot
        // reach native code while it is being torn down.
        NetworkStateMonitor.getInstance().unRegisterNetReceiver(sContext);
        Destroy();
        sContext = null;
        sInit = false;
    }

    /**
     * 获取当前是否已经初始化完成
     *
     * @return <code>true</code>: 已初始化完成; <code>false</code>: 尚未初始化完成
     */
    public static synchronized boolean isInitialized() {
        return sInit;
    }

    /**
     * 设置缓存的大小
     *
     * @param cacheSizeInMByte  缓存空间的大小(M)
     * @return <code>true</code>:设置成功 ;  <code>false</code>:设置失败
     */
    public static boolean setCacheSize(int cacheSizeInMByte) {
        if (!sInit) {
            return false;
        }
        if (cacheSizeInMByte <= 0) {
            return false;
        }
        SetCacheSize(cacheSizeInMByte);
        return true;
    }

    /**
     * 获取影片的播放链接.
     * 必须在初始化完成返回后才可调用此接口
     *
     * @param rid       影片的唯一标识
     * @param oriUrl    影片的原始链接
     * @return          影片的本地播放链接
     */
    public static String getPlayUrl(String rid, String oriUrl) {

        // Every failed check falls back to the original URL, so the player can still play straight
        // from the source.
        if (!sInit) {
            return oriUrl;
        }

        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl)) {
            return oriUrl;
        }

        if (sTestClose) {
            return oriUrl;
        }

        if (!isAuthOk()) {
            return oriUrl;
        }
        // Only the URL is trimmed; rid is passed to native code as it came.
        return GetPlayUrl(rid, oriUrl.trim());
    }

    /**
     * 获取影片的播放链接.
     * 必须在初始化完成返回后才可调用此接口
     *
     * @param rid       影片的唯一标识
     * @param oriUrl    影片的原始链接
     * @param hash      影片的hash
     * @param size      影片的大小(byte)
     * @param infoJson  icache内部使用参数,附加信息,json格式.传空即可
     * @return          影片的本地播放链接
     */
    public static String getPlayUrl(String rid, String oriUrl, String hash, int size, String infoJson) {

        if (!sInit) {
            return oriUrl;
        }

        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl)) {
            return oriUrl;
        }

        if (sTestClose) {
            return oriUrl;
        }

        if (!isAuthOk()) {
            return oriUrl;
        }
        return GetPlayUrlEx(rid, oriUrl.trim(), hash, size, infoJson);
    }

    /**
     * 获取影片的播放链接.
     * 必须在初始化完成返回后才可调用此接口
     *
     * @param rid       影片的唯一标识
     * @param oriUrl    影片的原始链接
     * @param hash      影片的hash
     * @param size      影片的大小(byte)
     * @param infoJson  icache内部使用参数,附加信息,json格式.传空即可
     * @param appid     调用方appid
     * @return          影片的本地播放链接
     */
    public static String getPlayUrl(String rid, String oriUrl, String hash, int size, String infoJson, int appid) {

        if (!sInit) {
            return oriUrl;
        }

        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl)) {
            return oriUrl;
        }

        if (sTestClose) {
            return oriUrl;
        }

        if (!isAuthOk()) {
            return oriUrl;
        }
        return GetPlayUrlEx2(rid, oriUrl.trim(), hash, size, infoJson, appid);
    }

    /**
     * 开始缓存影片<br/>
     * 在开始前, 请确保已初始化完成, 且已调用获取播放链接接口,
     * 且不要频繁调用此接口
     *
     * @param rid       影片的唯一号
     * @param oriUrl    影片的原始链接
     * @param level     影片的重要级别
     * @return  <code>true</code>:预加载命令调用成功   <code>false</code>:预加载调用失败
     */
    public static boolean doPrecache(String rid, String oriUrl, int level) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl) || (level <= 0)) {
            return false;
        }
        // In test mode this reports success without starting a precache.
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }

        // Native code returns 0 for success; any other value becomes false.
        if (DoPrecache(rid, oriUrl.trim(), level) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始缓存影片 <br/>
     * 在开始前, 请确保已初始化完成, 且已调用获取播放链接接口,
     * 且不要频繁调用此接口
     *
     * @param rid       影片的唯一号
     * @param oriUrl    影片的原始链接
     * @param level     影片的重要级别
     * @param hash      影片的hash
     * @param size      影片的大小(byte)
     * @param infoJson  icache内部使用参数,附加信息,json格式.传空即可
     * @return  <code>true</code>:预加载命令调用成功   <code>false</code>:预加载调用失败
     */
    public static boolean doPrecache(String rid, String oriUrl, int level, String hash, int size, String infoJson) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl) || (level <= 0)) {
            return false;
        }
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }

        if (DoPrecacheEx(rid, oriUrl.trim(), level, hash, size, infoJson) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始缓存影片 <br/>
     * 在开始前, 请确保已初始化完成, 且已调用获取播放链接接口,
     * 且不要频繁调用此接口
     *
     * @param rid       影片的唯一号
     * @param oriUrl    影片的原始链接
     * @param level     影片的重要级别
     * @param hash      影片的hash
     * @param size      影片的大小(byte)
     * @param infoJson  icache内部使用参数,附加信息,json格式.传空即可
     * @param appid     调用方appid
     * @return  <code>true</code>:预加载命令调用成功   <code>false</code>:预加载调用失败
     */
    public static boolean doPrecache(String rid, String oriUrl, int level, String hash, int size, String infoJson, int appid) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(oriUrl) || (level <= 0)) {
            return false;
        }
        if (sTestClose) {
            return true;
        }
        if (!isAuthOk()) {
            return false;
        }

        if (DoPrecacheEx2(rid, oriUrl.trim(), level, hash, size, infoJson, appid) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取消rid对应影片的缓存预加载<br/>
     * 在开始前, 请确保已初始化完成, 且已调用获取播放链接接口
     *
     * @param rid   待取消预加载的影片唯一身份号
     * @return  是否设置成功; <code>true</code>:成功  <code>false</code>:失败
     */
    public static boolean cancelPrecache(String rid) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        if (CancelPrecache(rid) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 合成日志回调，包括网络回调等.
     * 在合成库加载完成后调用,否则设置无效
     *
     * @param logLevel   日志等级, LOG_NONE ~ LOG_DEBUG
     * @return none
     */
    public static void setLogLevel(int logLevel) {
        // Levels outside LOG_NONE..LOG_DEBUG are ignored and leave the current level unchanged.
        if (logLevel < LOG_NONE || logLevel > LOG_DEBUG) {
            return;
        }
        sLogLevel = logLevel;
        LogPrintCallback callback = new LogPrintCallback() {
            @Override
            public void onPrint(String s) {
                NetLogger.i(TAG_NATIVE, s);
            }
        };
        // Only UnsatisfiedLinkError is caught, for when the native library is not loaded yet.
        // sLogLevel is already set by then.
        try {
            SetLogLevel(callback, logLevel);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否启用本地缓存设置
     *
     * @return none
     */
    public static void enableCache(boolean mode) {
        if (!sInit) {
            return;
        }
        // Native code is called only when the mode actually changes. Before init the call is
        // dropped, and the field keeps its default of true.
        if (sEnableCahce == mode) {
            return;
        }

        sEnableCahce = mode;
        // Turning local caching on or off is done by enabling or disabling the native network
        // switch.
        EnableNetwork(mode ? 1 : 0);
    }

    /**
     * 获取当前是否启用本地缓存
     *
     * @return isEnable <code>true</code>: 启用本地缓存; <code>false</code>: 不启用本地缓存
     */
    public static boolean isEnableCache() {
        if (!sInit) {
            return false;
        }
        return sEnableCahce;
    }

    /**
     * 设置移动网络下是否允许预加载
     */
    public static void enablePrecacheInMobileNetwork(boolean enable) {
        if (!sInit) {
            return;
        }
        // The flag changes only after init, and it is applied to the current network at once.
        sEnablePrecacheInMobileNetwork = enable;
        checkCurrentNetwork();
    }

    /**
     * 获取移动网络下是否允许预加载
     */
    public static boolean isEnablePrecacheInMobileNetwork() {
        if (!sInit) {
            return false;
        }
        return sEnablePrecacheInMobileNetwork;
    }

    /**
     * 获取当前日志等级
     */
    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * 清除本地缓存
     */
    public static void clearCache() {
        if (!sInit) {
            return;
        }
        ClearCache();
    }

    /**
     * 获取当前版本号(用于调试)
     *
     * @return version 版本号
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     ************************************* 缓存持久化相关 ************************************
     */

    /**
     * 根据rid取消缓存持久化
     * 在开始前, 请确保已初始化完成
     *
     * @param rid       影片的唯一标识
     * @param deleteFileCache 是否同时删除文件缓存,<code>true</code>:删除文件    <code>false</code>:不删除文件
     * @return  是否成功, <code>true</code>:成功   <code>false</code>:失败
     * @see             #cachePersistence
     */
    public static boolean cancelCachePersistence(String rid, boolean deleteFileCache) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        return CancelCachePersistence(rid, deleteFileCache ? 1 : 0) == 0;
    }

    /**
     * 根据rid暂停持久化缓存
     * 在开始前, 请确保已初始化完成
     *
     * @param rid   影片的唯一标识
     * @return  是否成功  <code>true</code>:成功;  <code>false</code>:失败
     * @see             #cachePersistence
     */
    public static boolean pauseCachePersistence(String rid) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        return PauseCachePersistence(rid, 1) == 0;
    }

    /**
     * 根据rid恢复持久化缓存
     * 在开始前, 请确保已初始化完成
     *
     * @param rid   影片的rid标识
     * @return  是否成功  <code>true</code>:成功;  <code>false</code>:失败
     * @see             #cachePersistence
     */
    public static boolean resumeCachePersistence(String rid) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        return PauseCachePersistence(rid, 0) == 0;
    }

    /**
     * 获取所有缓存文件的文件信息;
     * 必须在初始化成功后才能调用,否则返回null;
     * 可用于重启后续传之前的缓存
     *
     * @return  获取到的所以缓存文件信息
     *
     * @see LocalServer.FileCacheInfo
     * @see #removeCacheFile
     */
    public static FileCacheInfo[] getALLCacheFileInfo() {
        if (!sInit) {
            return null;
        }
        if (sTestClose) {
            return null;
        }

        if (!isAuthOk()) {
            return null;
        }

        return DoGetALLCacheFileInfo();
    }

    /**
     * 删除本地多个缓存文件
     *
     * @param fileInfo  删除的缓存文件列表
     * @return 成功删除影片个数
     *
     * @see LocalServer.FileCacheInfo
     * @see #getALLCacheFileInfo
     */
    public static int removeCacheFile(FileCacheInfo[] fileInfo) {

        if (!sInit) {
            return 0;
        }

        if (sTestClose) {
            return 0;
        }

        if (!isAuthOk()) {
            return 0;
        }

        if (fileInfo == null || fileInfo.length == 0) {
            return 0;
        }

        // Native code gets the rids joined with ":". Example: rids a, b, c give "a:b:c". A rid
        // that contains ":" would be split in two.
        StringBuffer strBuff = new StringBuffer();
        for (int i = 0; i < fileInfo.length; i++) {
            strBuff.append(fileInfo[i].rid);
            if (i != (fileInfo.length - 1)) {
                strBuff.append(":");
            }
        }
        return DoRemoveCacheFile(strBuff.toString());
    }

    /**
     * 根据rid和hash获取某个文件从wishPosition起已可用的缓存.
     * 必须在初始化成功后才能调用,否则返回-1.
     *
     * @param rid       影片的rid标识
     * @param hash      影片的hash
     * @return          按wishDuration换算的已缓存可用长度; 返回-1, 表示未初始化、参数无效或获取缓存信息失败.
     * @see             #getFileCachedSize
     */
    public static int getFileAvailedSize(String rid, String hash, int wishPosition, int wishDuration) {
        if (!sInit) {
            return -1;
        }

        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(hash) || wishPosition < 0 || wishDuration <= 0) {
            return -1;
        }

        CachedSize cacheSize = new CachedSize();
        boolean ret = getFileCachedSize(rid, hash, cacheSize);
        // A failed lookup or a non-positive totalSize ends here, before totalSize is used as a
        // divisor.
        if (!ret || cacheSize.totalSize <= 0) {
            return -1;
        }

        // Maps the wished position onto a byte offset in long arithmetic. Example: totalSize
        // 1,000,000, wishPosition 30, wishDuration 100 gives 300,000. The check above keeps
        // wishDuration at least 1 and totalSize positive, so the division is never by zero.
        long wishSize = cacheSize.totalSize * wishPosition / wishDuration;
        long availedSize = GetFileAvailedSize(rid, hash, wishSize);
        // A zero or negative native result is reported as 0 rather than -1, so -1 still means only
        // bad input or a failed size lookup.
        if (availedSize <= 0) {
            return 0;
        } else {
            // The result is wishDuration scaled by how much of the file is available, not a byte
            // count or a true percent. Example: totalSize 1,000,000, wishDuration 100, availedSize
            // 250,000 gives 25. The product is computed in long, so it does not overflow before
            // the division.
            int percent = (int) ((wishDuration * availedSize) / cacheSize.totalSize);
            return percent;
        }
    }

    /**
     * 根据rid和hash获取某个文件的已经缓存信息<br/>
     * 必须在初始化成功后才能调用, 否则返回<code>false</code>;
     * 可用于重启后,获取缓存文件的完成度
     *
     *
     * @param rid   影片的rid标识
     * @param hash  影片的hash标识
     * @param size  将缓存信息暂存的对象
     * @return 成功与否;   <code>true</code>:获取到   <code>false</code>:未获取到
     *
     * @see LocalServer.CachedSize
     * @see #getFileAvailedSize
     */
    public static boolean getFileCachedSize(String rid, String hash, CachedSize size) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        // A null hash is passed on as null, and any other hash is trimmed.
        return GetFileCachedSize(rid, hash != null ? hash.trim() : null, size) == 0;
    }

    /**
     * 根据rid和hash获取某个文件的已经缓存信息<br/>
     * 必须在初始化成功后才能调用, 否则返回<code>false</code>;
     * 可用于重启后,获取缓存文件的完成度
     *
     *
     * @param rid   影片的rid标识
     * @param size  将缓存信息暂存的对象
     * @return 成功与否;   <code>true</code>:获取到   <code>false</code>:未获取到
     *
     * @see LocalServer.CachedSize
     * @see #getFileAvailedSize
     */
    public static boolean getCachePersistenceSize(String rid, CachedSize size) {
        // An empty hash is what marks this as a persistence-cache query.
        return getFileCachedSize(rid, "", size);
    }

    /**
     * 根据rid判断某个文件是否缓存完成
     * 必须在初始化成功后才能调用,否则返回<code>false</code>;
     * 可用于获取影片缓存文件的完成的情况
     *
     *
     * @param rid   影片的rid标识
     * @param fileHash  影片的hash标识
     * @return 是否缓存完成, <code>true</code>:已经下载完成    <code>false</code>:还未下载完成
     *
     * @see #getFileCachedSize
     */
    public static boolean isCacheFinished(String rid, String fileHash) {

        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(rid)) {
            return false;
        }

        CachedSize size = new CachedSize();
        boolean ret = getFileCachedSize(rid, fileHash, size);
        if (ret) {
            // Counts as finished only when the total is known and fully cached. A total of 0
            // counts as not finished.
            return (size.totalSize > 0 && size.cachedSize == size.totalSize);
        } else {
            return false;
        }
    }

    /**
     * 根据rid判断某个文件是否缓存完成
     * 必须在初始化成功后才能调用, 否则返回<code>false</code>;
     * 可用于获取影片缓存文件的完成的情况
     *
     *
     * @param rid   影片的rid标识
     * @return 是否缓存完成, <code>true</code>:已经下载完成    <code>false</code>:还未下载完成
     *
     * @see #getFileCachedSize
     */
    public static boolean isCachePersistenceFinished(String rid) {
        return isCacheFinished(rid, "");
    }

    /**
     * 开启缓存持久化<br/>
     * 下载过程中会多次回调进度, 结束后给出最终完成状态或下载失败信息(只返回一次结果)
     *
     * @param rid   影片的rid标识
     * @param url   影片对应的url;
     * @param video_hash  影片hash;注意:用于文件缓存判断
     * @return 是否成功, <code>true</code>:成功;    <code>false</code>:失败
     *
     * @see LocalServer.CachePersistenceCallback
     * @see #cancelCachePersistence
     */
    public static boolean cachePersistence(String rid, String url, String video_hash) {
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(url) || TextUtils.isEmpty(video_hash)) {
            return false;
        }
        if (!isAuthOk()) {
            return false;
        }
        // force 0 starts persistence; rebuildPersistence uses 1 to delete and rebuild.
        return CachePersistence(rid, url.trim(), video_hash, 0) == 0;
    }

    /**
     * 重建缓存持久化(即删除缓存持久化并重建)
     * 在开始前, 请确保已初始化完成
     * 返回的结果同cachePersistence()方法,
     * @see #cachePersistence
     * 一般用于影片内容发生变更，重新下载的情况
     *
     * @param rid   影片的rid标识
     * @param url   影片对应的url
     * @param fileHash  影片hash;注意:用于文件缓存判断
     * @return 是否成功, <code>true</code>:成功;    <code>false</code>:失败
     *
     * @see #cachePersistence
     * @see #cancelCachePersistence
     */
    public static boolean rebuildPersistence(String rid, String url, String fileHash) {
        if (!sInit) {
            return false;
        }
        // This runs without the auth check that cachePersistence makes.
        return !(TextUtils.isEmpty(rid) || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileHash)) && CachePersistence(rid, url.trim(), fileHash, 1) == 0;
    }

    /**
     * 设置缓存进度回调
     * 必须在初始化成功后才能调用, 否则无效;
     * 此回调在cache_persistence接口成功后回调,且可能会以较大频率在cache时进行回调
     *
     *
     * @param callback 影片进度回调对象, 传null表示取消回调设置
     *
     * @see #cachePersistence
     * @see LocalServer.CachePersistenceCallback
     */
    public static void setCachePersistenceCallback(CachePersistenceCallback callback) {
        if (!sInit) {
            return;
        }
        // A new non-null callback replaces any proxy already set, and the old proxy is destroyed.
        // The native side is re-registered every time, with null after clearing.
        if (callback != null) {
            if (sCachePersistenceCallback != null) {
                sCachePersistenceCallback.destroy();
            }
            sCachePersistenceCallback = new CachePersistenceCallbackProxy(callback);
        } else if (sCachePersistenceCallback != null) {
            sCachePersistenceCallback.destroy();
            sCachePersistenceCallback = null;
        }
        SetCachePersistenceCB(sCachePersistenceCallback);
    }

    public static class FileCacheInfo {
        public String rid;
        public String hash;
        public int level;
        public long fileSize;
    }

    public static class CachedSize {
        public long totalSize;
        public long cachedSize;
    }

    public interface CachePersistenceCallback {
        /**
         * 影片持久化缓存成功
         *
         * @param rid
         */
        void onSuccess(String rid);

        /**
         * 影片持久化缓存失败
         *
         * @param rid
         * @param errCode
         * @param errMsg
         */
        void onFailed(String rid, int errCode, String errMsg);

        /**
         * 影片开始持久化缓存
         *
         * @param rid
         */
        void onStart(String rid);

        /**
         * 影片持久化缓存过程中的进度
         *
         * @param rid
         * @param cachedSize    已持久化的内容大小
         * @param totalSize     影片的总大小
         * @param curSpeed      影片当前的持久化速度
         */
        void onProgress(String rid, long cachedSize, long totalSize, double curSpeed);
    }

    /**
     * Moves native callbacks onto the main thread. destroy() clears both fields, so posts already
     * queued turn into no-ops.
     */
    private static class CachePersistenceCallbackProxy implements CachePersistenceCallback {
        private CachePersistenceCallback mCachePersistenceCallback;
        private Handler mHandler;

        public CachePersistenceCallbackProxy (CachePersistenceCallback persistenceCallback) {
            this.mCachePersistenceCallback = persistenceCallback;
            if (mCachePersistenceCallback != null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        public void destroy() {
            mCachePersistenceCallback = null;
            mHandler = null;
        }

        @Override
        public void onSuccess(final String rid) {
            if (mHandler != null && mCachePersistenceCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable because destroy() may have run between
                        // post and run.
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onSuccess(rid);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailed(final String rid,final int errCode,final  String errMsg) {
            if (mHandler != null && mCachePersistenceCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onFailed(rid, errCode, errMsg);
                        }
                    }
                });
            }
        }

        @Override
        public void onStart(final String rid) {
            if (mHandler != null && mCachePersistenceCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onStart(rid);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final String rid, final long cachedSize, final long totalSize, final double curSpeed) {
            if (mHandler != null && mCachePersistenceCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCachePersistenceCallback != null) {
                            mCachePersistenceCallback.onProgress(rid, cachedSize, totalSize, curSpeed);
                        }
                    }
                });
            }
        }
    }


    private interface LogPrintCallback {
        void onPrint(String s);
    }

    /**
     * JNI方法： 初始化代理服务
     *
     * @param cacheDir  缓存路径
     * @param deviceId  设备ID
     * @return none
     */
    private static native void Initialize(String cacheDir, String deviceId, String peerId, Map<String, Object> params);

    /**
     * JNI接口：    销毁释放
     *
     * @return none
     */
    private static native void Destroy();

    /**
     * JNI接口：    获取播放的本地地址
     *
     * @param rid       影片的唯一标识
     * @param url       影片的原始链接
     * @return String   影片的本地播放链接
     */
    private static native String GetPlayUrl(String rid, String url);

    /**
     * JNI接口：    获取播放的本地地址
     *
     * @param rid       影片的唯一标识
     * @param url       影片的原始链接
     * @return String   影片的本地播放链接
     */
    private static native String GetPlayUrlEx(String rid, String url, String hash, int size, String info);

    /**
     * JNI接口：    获取播放的本地地址
     *
     * @param rid       影片的唯一标识
     * @param url       影片的原始链接
     * @return String   影片的本地播放链接
     */
    private static native String GetPlayUrlEx2(String rid, String url, String hash, int size, String info, int appid);

    /**
     * JNI接口：    预加载视频片段
     *
     * @param rid       影片的唯一号
     * @param url       影片的原始链接
     * @param level     影片的重要级别
     * @return  <code>0</code>:预加载调用成功
     */
    private static native int DoPrecache(String rid, String url, int level);

    /**
     * JNI接口：    预加载视频片段
     *
     * @param rid       影片的唯一号
     * @param url       影片的原始链接
     * @param level     影片的重要级别
     * @return  <code>0</code>:预加载调用成功
     */
    private static native int DoPrecacheEx(String rid, String url, int level, String hash, int size, String info);

    /**
     * JNI接口：    预加载视频片段
     *
     * @param rid       影片的唯一号
     * @param url       影片的原始链接
     * @param level     影片的重要级别
     * @return  <code>0</code>:预加载调用成功
     */
    private static native int DoPrecacheEx2(String rid, String url, int level, String hash, int size, String info, int appid);

    /**
     * JNI接口：    <p>取消预加载操作
     *
     * @param rid   待取消预加载的影片唯一标识
     * @return  <code>0</code>:成功
     */
    private static native int CancelPrecache(String rid);

    /**
     * JNI接口：    <p>取消或者暂停预加载功能.
     *
     * @param enable 是否生效; 1: 生效,   0: 不生效
     */
    private static native void EnablePrecache(int enable);

    /**
     * JNI接口：    <p>合成日志回调，包括网络回调等.
     *
     * @param callback  日志输出回调
     *
     * @param logLevel   日志等级
     * @return none
     */
    private static native void SetLogLevel(LogPrintCallback callback, int logLevel);

    /**
     * JNI接口：    是否启用网络
     *
     * @param enable    <code>0</code>:不启用网络 ；  <code>1</code> :启用网络
     * @return none
     */
    private static native void EnableNetwork(int enable);

    /**
     * JNI接口：    清除本地缓存
     *
     * @return none
     */
    private static native void ClearCache();

    /**
     * JNI接口：    设置缓存的大小(M)
     *
     * @param cacheSizeInMByte  缓存空间的大小(M)
     * @return none
     */
    private static native void SetCacheSize(int cacheSizeInMByte);

    /**
     * JNI接口：清除DNS访问记录
     *
     * @return none
     */
    private static native void ClearDNSCache();

    /**
     * JNI接口： 获取所有缓存文件的文件信息
     *
     * @return FileCacheInfo[]  获取到的所以缓存文件信息
     */
    private static native FileCacheInfo[] DoGetALLCacheFileInfo();

    /**
     * JNI接口； 删除本地多个缓存文件
     *
     * @param rid_list 删除的缓存文件列表
     * @return int  成功删除影片个数
     */
    private static native int DoRemoveCacheFile(String rid_list);

    /**
     * JNI接口； 根据rid和hash获取某个文件从指定位置起可用的缓存大小
     *
     * @param rid   影片的rid标识
     * @param hash  影片的hash标识
     * @param wishSize  期望的起始位置(byte)
     * @return 可用的缓存大小
     */
    private static native long GetFileAvailedSize(String rid, String hash, long wishSize);

    /**
     * JNI接口； 根据rid和hash获取某个文件的已经缓存信息;
     *
     * @param rid   影片的rid标识
     * @param hash  影片的hash标识
     * @param size  将缓存信息暂存的对象
     * @return  成功与否;   <code>0</code>:获取到
     */
    private static native int GetFileCachedSize(String rid, String hash, CachedSize size);

    /**
     * JNI接口： 开启缓存持久化
     *
     * @param rid   影片的rid标识
     * @param target_url   影片对应的url;
     * @param h5_concat_hash  影片hash;注意:用于文件缓存判断
     * @return 是否成功, <code>0</code>:成功
     */
    private static native int CachePersistence(String rid, String target_url, String h5_concat_hash, int force);

    /**
     * JNI接口； 根据rid暂停持久化缓存
     *
     * @param rid   影片的rid标识
     * @param pause  1:暂停,0:恢复状态
     *
     * @return 是否成功; <code>0</code>:成功
     */
    private static native int PauseCachePersistence(String rid, int pause);

    /**
     * JNI接口； 根据rid取消缓存持久化
     *
     * @param rid   影片的rid标识
     *
     * @return 是否成功; <code>0</code>:成功
     */
    private static native int CancelCachePersistence(String rid, int deleteFileCache);

    /**
     * JNI接口； 设置缓存进度回调
     *
     * @param  callback  进度回调
     */
    private static native void SetCachePersistenceCB(CachePersistenceCallback callback);

    /**
     * JNI接口
     */
    public static native void setSocks5HeaderCallBack();

}
