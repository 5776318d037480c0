/*
 * Checks whether the app has called the authentication API and whether the server accepts its
 * signed request, and reports the resulting status. authInvokeCheck reads the cloud-control config
 * to turn authentication on or off. It starts a single-threaded timer that sets AUTH_NOT_INVOKED
 * if apiAuth has not been called within the configured delay. apiAuth posts the app id and
 * signature fields through commonHttpPost, which turns a nonzero errno into AUTH_FAILED and hands
 * results to the main thread; each outcome is then recorded as a stats session. getAuthStatus
 * returns the stored status unless the package passes a local whitelist check. authInvokeCheck
 * must run before apiAuth, since apiAuth does nothing while enableAuthenticate is 0.
 */
package com.qihoo.livecloud.authentication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CloudControlTrans;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHVCAppAuth {
    private final static String TAG = QHVCAppAuth.class.getSimpleName();
    /**
     * Static, so setDebug on any instance switches the server for all of them; when true,
     * getServerRoomServerUrl returns the development base URL.
     */
    private static boolean DEBUG = false;
    /**
     * Bound to the main looper so that every callback forwarded by commonHttpPost runs on the UI
     * thread, whatever thread the HTTP layer reports on.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper());

    private final String QHVCITL_RELEASE_ENV_ROOM_SERVER_URL =
            "https://auth.service.example";
    private final String QHVCITL_DEV_ENV_ROOM_SERVER_URL = "http://10.182.222.108:8187";

    private final String AUTH_PATH = "/ApiAuth/getAppidInfo";

    /**
     * Created lazily by authInvokeCheck and reset to null by releaseExecutorService; the null
     * check in authInvokeCheck keeps a second timer from being scheduled while one exists.
     */
    private ScheduledExecutorService mExecutorService = null;
    private final String AUTH_VERSION = "1.0";
    private Context mContext;
    /**
     * Reads as AUTH_OK until the timer or a rejected request changes it; nothing in this class
     * sets it back to AUTH_OK.
     */
    private int mAuthStatus = StatusCode.AUTH_OK;
    /**
     * Written on the caller's thread in apiAuth and read on the timer thread, hence atomic.
     */
    private AtomicBoolean invokedAuthAPI = new AtomicBoolean(false);
    /**
     * Filled from cloud control in authInvokeCheck; 0 makes both apiAuth and authInvokeCheck
     * return early, and any other value enables authentication.
     */
    private int enableAuthenticate = 0;

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);
    }

    public interface StatusCode {
        int AUTH_OK = 1;
        int AUTH_FAILED = -11001;
        int AUTH_NOT_INVOKED = -11002;
    }

    public QHVCAppAuth() {
    }

    /**
     * Holder idiom: the instance is built when QHVCAppAuthHolder is first loaded, which the JVM
     * does once, on the first call here.
     */
    public static QHVCAppAuth getInstance() {
        return QHVCAppAuthHolder.instance;
    }
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    private static class QHVCAppAuthHolder {
        private static QHVCAppAuth instance = new QHVCAppAuth();
    }

    /**
     * Sends appid as the POST body and the signature fields as request headers, then wraps the
     * caller's callback so that a reply carrying a nonzero errno is reported as a failure.
     */
    private void commonHttpPost(String url, String appId, String authorization, long authTime, int randomNum, final HttpCallBack callback) {
        HashMap<String, String> postParameter = new HashMap<>();
        postParameter.put("appid", appId);
        HashMap<String, String> requestProperty = new HashMap<>();
        requestProperty.put("Auth-Time", authTime + "");
        requestProperty.put("Auth-Ver", AUTH_VERSION);
        requestProperty.put("Authorization", authorization);
        requestProperty.put("Rand-Num", randomNum + "");
        LiveCloudHttpParam liveCloudHttpParam = new LiveCloudHttpParam();

        liveCloudHttpParam.setPostParameter(postParameter);
        liveCloudHttpParam.setRequestProperty(requestProperty);

        new LCHttpPost(url, liveCloudHttpParam, new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {

                // With no callback the reply is dropped before errno is read, so even a rejection
                // leaves the status unchanged.
                if (callback == null) {
                    return;
                }

                // Defaults to 0, so a body that is not JSON or has no errno counts as success: a
                // body of "ok" makes the JSONObject constructor throw, errcode stays 0, and
                // onSuccess receives "ok".
                int errcode = 0;
                String errmsg = null;
                try {
                    JSONObject json = new JSONObject(result);
                    errcode = json.optInt("errno", 0);
                    errmsg = json.optString("errmsg");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (errcode == 0) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    //鉴权失败
                    setAuthStatus(StatusCode.AUTH_FAILED);
                    // A rejection ends the wait for an invocation, so the timer is shut down.
                    releaseExecutorService();
                    // Copied into final locals because the Runnable can capture only effectively
                    // final variables, and errcode is reassigned inside the try.
                    final int finalErrcode = errcode;
                    final String finalErrmsg = errmsg;
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(finalErrcode, finalErrmsg);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final int errcode, final String errmsg) {

                // The transport error message may itself be a JSON body; its errno and errmsg
                // replace the transport values when present. For example,
                // {"errno":5,"errmsg":"bad"} becomes onFailed(5, "bad"). This path does not change
                // the auth status.
                int finalErrCode = errcode;
                String finalErrMsg = errmsg;

                try {
                    JSONObject json = new JSONObject(errmsg);
                    if (json.has("errno")) {
                        finalErrCode = json.optInt("errno");
                    }
                    if (json.has("errmsg")) {
                        finalErrMsg = json.optString("errmsg");
                    }
                } catch (Throwable e) {
                }

                final int finalErrCode1 = finalErrCode;
                final String finalErrMsg1 = finalErrMsg;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(finalErrCode1, finalErrMsg1);
                        }
                    }
                });
            }

            @Override
            public void onProgressAdd(final int size) {
                // Progress is also moved to the main thread.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgressAdd(size);
                        }
                    }
                });
            }
        }).post();
    }

    private String getServerRoomServerUrl() {
        if (DEBUG) {
            return QHVCITL_DEV_ENV_ROOM_SERVER_URL;
        } else {
            return QHVCITL_RELEASE_ENV_ROOM_SERVER_URL;
        }
    }

    /**
     * Returns without calling the callback when authentication is disabled, so callers get no
     * reply in that case.
     */
    public void apiAuth(final String appId, final String authorization, final long authTime, final int randomNum, final ResultCallback<String> callback) {
        Logger.i(TAG, TAG + ", apiAuth, appId: " + appId + " authorization: ***" + " authTime: " + authTime + " randomNum: " + randomNum);

        if (enableAuthenticate == 0) { //未启用鉴权
            return;
        }

        // Set before the request goes out, so a slow response cannot let the timer mark the status
        // AUTH_NOT_INVOKED.
        invokedAuthAPI.set(true);
        commonHttpPost(getServerRoomServerUrl() + AUTH_PATH, appId, authorization, authTime, randomNum, new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                Logger.i(TAG, "apiAuth(), onSuccess, result: " + result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // The stats record for a success carries error code 0 and the message "non".
                auhtDot(appId, authorization, authTime, randomNum, 0, "non");
            }

            @Override
            public void onFailed(final int errcode, final String errmsg) {
                Logger.i(TAG, "apiAuth(), onFailed, errCode: " + errcode + " errMessage: " + errmsg);
                if (callback != null) {
                    callback.onFailed(errcode, errmsg);
                }
                // Carries the errno from the server or the transport, as resolved in
                // commonHttpPost.
                auhtDot(appId, authorization, authTime, randomNum, errcode, errmsg);
            }

            @Override
            public void onProgressAdd(final int size) {
            }
        });
    }

    /**
     * Synchronized on the instance, like getAuthStatus, so a status written on the HTTP or timer
     * thread is visible to readers.
     */
    synchronized private void setAuthStatus(int authStatus) {
        if (mAuthStatus != authStatus) {
            mAuthStatus = authStatus;
        }
    }

    public void authInvokeCheck() {
        String cText = CloudControlManager.getInstance().getConfigJson();
        CloudControlTrans cloudControlTrans = CloudControlTrans.fromJsonString(cText);
        // Used when the config cannot be parsed; enableAuthenticate then keeps its earlier value,
        // which is 0 at first, so authentication stays off.
        int authenticateDelay = 120;
        if (cloudControlTrans != null) {
            enableAuthenticate = cloudControlTrans.enable_authenticate;
            authenticateDelay = cloudControlTrans.authenticate_delay;
        }

        Logger.i(TAG, TAG + ", authInvokeCheck, enableAuthenticate: " + enableAuthenticate + " authenticateDelay: " + authenticateDelay);
        if (enableAuthenticate == 0) {
            return;
        }
        if (mExecutorService == null) {
            mExecutorService = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.qihoo.livecloud.authentication.QHVCAppAuth");
            final long delay = authenticateDelay;
            // The task releases the executor on its first run, so despite the fixed rate it runs
            // once, delay seconds later; with the default, one check happens 120 s after this
            // call. A delay of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!invokedAuthAPI.get()) {
                        setAuthStatus(StatusCode.AUTH_NOT_INVOKED);
                    }
                    releaseExecutorService();
                }
                // 第二个参数 initialDelay 表示延迟第一次运行的时间，
                // 第三个参数 delay 表示程序每次循环之间的时间间隔
            }, delay, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * Shutdown and waiting happen on a new thread because this is called from the timer's own
     * task; awaiting termination on the pool thread would wait on the very task that is still
     * running. Nulling the field afterwards lets a later authInvokeCheck create a new timer.
     */
    private synchronized void releaseExecutorService() {
        Thread thread = new Thread("\u200bcom.qihoo.livecloud.authentication.QHVCAppAuth$2") {
            @Override
            public void run() {
                if (mExecutorService == null) {
                    return;
                }
                mExecutorService.shutdown();
                try {
                    // The bound is effectively unlimited; the wait ends when the running task
                    // returns.
                    mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mExecutorService = null;
            }
        };
        ShadowThread.setThreadName(thread, "\u200bcom.qihoo.livecloud.authentication.QHVCAppAuth");
        thread.start();
    }

    /**
     * A whitelisted package overrides whatever is stored and is reported as AUTH_OK, while
     * mAuthStatus itself is left as it is.
     */
    public synchronized int getAuthStatus() {
        int status = mAuthStatus;
        String packageName = getPackageName();
        boolean isWhiteList = Stats.localAuchCheck(packageName);
        Logger.i(TAG, TAG + ", authInvokeCheck,  isWhiteList:  " + isWhiteList + ", packageName: " + packageName);

        if (isWhiteList) {
            status = StatusCode.AUTH_OK;
        }
        return status;
    }

    /**
     * Returns null when no context has been set or the package lookup throws.
     */
    private synchronized String getPackageName() {
        String name = null;
        if (mContext != null) {
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                name = pi.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * Builds a one-off stats session whose id is the MD5 of the current time plus a random int. It
     * sends one common stat with a fixed event code and the given error code, then stops and
     * destroys the session in that order.
     */
    private void auhtDot(String appId, String authorization, long authTime, int randomNum, int eCode, String eMessage) {

        String auhtId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(
                new Random().nextInt()));
        Map<String, String> values = new HashMap<String, String>();
        values.put("appid", appId);
        values.put("token", authorization);
        values.put("time", authTime + "");
        values.put("random", randomNum + "");
        values.put("errmsg", eMessage);

        // Falls back to an empty user id when the SDK has no config, and to "unknow" as the
        // network type when there is no context.
        String user_id = "";
        QHVCSdkConfig sdkConfig = QHVCSdk.getInstance().getConfig();
        if (sdkConfig != null) {
            user_id = sdkConfig.getUserId();
        }
        String network_type = "unknow";
        if (mContext != null) {
            network_type = NetUtil.getNetworkTypeName(mContext);
        }
        // The session key is the URL-safe encoding of appId, authorization, authTime and randomNum
        // joined with no separator.
        Stats.sessionStart(auhtId, user_id, "QHVC_auth", network_type, UrlSafeEncode.encode(
                appId + authorization + authTime + randomNum), null);
        Stats.notifyCommonStat(auhtId, "aksk_auth", 413, eCode, values);
        Stats.sessionStop(auhtId);
        Stats.sessionDestroy(auhtId);
    }
}
