/*
 * Sets up one process-wide SDK instance from a QHVCSdkConfig. init stores the application context
 * and config, then brings up plugins, native library loading, logging, crash upload, network
 * monitoring, statistics and app authorization in that order. Log setup that depends on the native
 * library runs at once if it is loaded, or is queued on RunnableManager. The network listener
 * writes each new network type into the stored config until destroy unregisters it. Later calls
 * push changes to Stats or LogEntry, and enableStatisticsService and updateCloudControlServiceArea
 * update the stored config only when one is set.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.crashupload.DefaultExceptionHandler;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.LogPrintCallBack;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.RunnableManager;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;

public class QHVCSdk {
    private static final String TAG = QHVCSdk.class.getSimpleName();
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "QHVCSdk configuration can not be initialized with null";
    /**
     * When non-null, receives every native log line before it is routed to Logger; set through
     * testSetLogCallback.
     */
    TestCallback testLogCallback;
    private Context context;
    private QHVCSdkConfig config;
    /**
     * Registered in init and removed in destroy; keeps config's network type current so later
     * readers of getNetworkType see the latest value.
     */
    private NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
        private int mLastNetworkType = 0;

        @Override
        public void onNetworkChange(NetworkInfo info, String type) {
            Logger.d(TAG, "onNetworkChange type= " + type);
            if (config != null) {
                config.setNetworkType(type);
            }
        }
    };
    protected QHVCSdk() {
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile QHVCSdk instance;
    public static QHVCSdk getInstance() {
        if (instance == null) {//first check, no lock
            synchronized (QHVCSdk.class) {
                if (instance == null) {//second check, has lock
                    instance = new QHVCSdk();
                }
            }
        }
        return instance;
    }


    /**
     * Must run after this.config is assigned, because both this method and its runnable read
     * config. Java-side logging is enabled right away, while native log start, levels and the
     * print callback wait for the native library.
     */
    private void logInit() {
        DebugUtils debugUtils = config.getDebugUtils();
        if (null != debugUtils && debugUtils.isWriteLogs()) {
            Logger.enable();
        }

        if (null != debugUtils) {
            LogEntry.setKeyLogLevel(debugUtils.getKeyLogLevel());
        }

        // Runs now if the native library is loaded, otherwise once it is
        Runnable logInitRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "logInit: runnable run");
                DebugUtils debugUtils = config.getDebugUtils();
                if (null != debugUtils && debugUtils.isWriteLogs()) {
                    if (null != config) {
                        LogEntry.logStart(config.getContext());
                        LogEntry.logSetLogLevel(LogEntry.logGetTransportId(), debugUtils.getTransportLogLevel());
                        LogEntry.logSetLogLevel(LogEntry.logGetPlayerId(), debugUtils.getPlayerLogLevel());
                    } else {
                        Logger.e(TAG, TAG + ", logInit failed, config is null....");
                    }
                }

                LogEntry.logSetLogCb(new LogPrintCallBack() {
                    @Override
                    public void logPrint(int module, int level, String logStr) {
                        // Reads the field into a local once so the null check and the call use the
                        // same reference; exceptions from the callback are swallowed so native log
                        // routing continues.
                        TestCallback callback = testLogCallback;
                        if (callback != null) {
                            try {
                                callback.onSuccess(logStr);
                            } catch (Exception e) {
                            }
                        }
                        // Maps native levels to Logger: 0 verbose, 1 debug, 2 info, 3 warn, 4 to 6
                        // error, anything else debug; for example level 5 logs as an error.
                        switch (level) {
                            case 0:
                                Logger.v("LiveCloud", logStr);
                                break;
                            case 1:
                                Logger.d("LiveCloud", logStr);
                                break;
                            case 2:
                                Logger.i("LiveCloud", logStr);
                                break;
                            case 3:
                                Logger.w("LiveCloud", logStr);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                Logger.e("LiveCloud", logStr);
                                break;
                            default:
                                Logger.d("LiveCloud", logStr);
                                break;
                        }
                    }
                });
            }
        };
        if (Stats.isSoLoaded()) {
            logInitRunnable.run();
        } else {
            Logger.i(TAG, "logInit: no so");
            RunnableManager.getInstance().addRunnable(logInitRunnable);
        }
    }

    /**
     * Only unregisters the network listener; the singleton keeps its config and context, so later
     * calls still act on the old config.
     */
    public synchronized void destroy() {
        if (config != null) {
            NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(config.getContext(), mNetworkChangeListener);
        }
    }

    public void enableStatisticsService(boolean enable) {
        if (null != config) {
            config.setEnableStats(enable);
        }
        // Stats is told even when init has not run and config is null.
        Stats.setCloudControlToTranscore(enable);
    }

    public QHVCSdkConfig getConfig() {
        return config;
    }

    public String getVersion() {
        return Version.getPubLibVersion();
    }


    /**
     * Returns 0 once setup is done, or -1 for a null config. The config must be stored before
     * logInit, which reads it, and before the listener is registered, since the listener writes
     * into it.
     */
    public synchronized int init(@NonNull QHVCSdkConfig config) {
        Logger.i(TAG, "QHVCSdk init. config = " + config);
        if (null == config) {
            Logger.logInfo(LogEntry.logGetTransportId(), TAG, ERROR_INIT_CONFIG_WITH_NULL);
            return -1;
        }

        DebugUtils debugUtils = config.getDebugUtils();
        if (null != debugUtils && debugUtils.isWriteLogs()) {
            Log.w(TAG, "QHVCSdk init. config: " + config.toString());
        }

        // Holds the application context rather than whatever context the caller passed, so the
        // long-lived singleton does not keep a shorter-lived one alive.
        context = config.getContext().getApplicationContext();
        this.config = config;
        boolean enableService = config.getEnableCloudControl();

        PluginConfig.init(context, config.getPluginInstallDir());

        ModuleVersion.setToolsVersion(getVersion());

        LocalSoLoadManager.getInstance().init(config.getContext());

        logInit();

        Logger.logInfo(LogEntry.logGetTransportId(), TAG, "QHVCSdk init. after logInit. config: " + config.toString());

        DefaultExceptionHandler.getInstance().init(context);
        // The handler is initialized first so crash files it knows about can be uploaded.
        DefaultExceptionHandler.getInstance().uploadCrashZipFile();

        NetworkStateMonitor.getInstance().registerNetworkChangeListener(config.getContext(), mNetworkChangeListener);
        String godSeesBuss = config.getGodSeesBsid();
        Stats.coreOnAppStart(config.getContext(), config.getBusinessId(), config.getAppVersion(), config.getMachineId(), config.getControlUrl(),
                godSeesBuss, enableService);

        QHVCAppAuth.getInstance().setContext(context);
        QHVCAppAuth.getInstance().authInvokeCheck();

        return 0;
    }

    public interface TestCallback<T> {
        void onSuccess(T result);
    }

    public synchronized void testSetLogCallback(TestCallback<String> callback) {
        testLogCallback = callback;
    }

    /**
     * An empty area leaves the current area unchanged, but it is still passed to Stats; with no
     * config the business id sent is "". Always returns 0.
     */
    public int updateCloudControlServiceArea(String area, boolean enableControl) {
        if (!TextUtils.isEmpty(area)) {
            ServiceAreaConfig.setCurrentArea(area);
        }
        String godSeesBuss = "";
        if (null != config) {
            config.setEnableCloudControl(enableControl);
            godSeesBuss = config.getGodSeesBsid();
        }
        Stats.updateCloudControl(enableControl, false);
        Stats.notifySetServiceArea(area, godSeesBuss);
        return 0;
    }

    public void updateDebugUtils(DebugUtils debugUtils) {
        if (null != debugUtils) {
            Logger.logInfo(LogEntry.logGetTransportId(), TAG, "QHVCSdk updateDebugUtils. debugUtils: " + debugUtils.toString());

            if (debugUtils.isWriteLogs()) {
                LogEntry.userLogStart();
                Logger.enable();
            } else {
                Logger.disable();
            }
            LogEntry.logSetLogLevel(LogEntry.logGetTransportId(), debugUtils.getTransportLogLevel());
            LogEntry.logSetLogLevel(LogEntry.logGetPlayerId(), debugUtils.getPlayerLogLevel());
        }
    }

    /**
     * Always returns 0; the real outcome arrives through the callback from QHVCAppAuth.
     */
    public int validityCheck(String businessID, String timestamp, long ms, int code, QHVCAppAuth.ResultCallback<String> callback) {
        QHVCAppAuth.getInstance().apiAuth(businessID, timestamp, ms, code, callback);
        return 0;
    }
}
