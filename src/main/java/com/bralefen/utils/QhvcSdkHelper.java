package com.bralefen.utils;

import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.LocalSoLoadManager;

/**
 * Starts the live-cloud SDK once per process with the app's version, device id and the signed-in
 * user, and keeps the user in the SDK config current.
 */
public class QhvcSdkHelper {
    /** Business id the app's live-cloud sessions use (see CreateRecorderSession). */
    private static final String BUSINESS_ID = "YOUR_BID";

    private static final QhvcSdkHelper instance = new QhvcSdkHelper();
    private boolean initialized;

    public static QhvcSdkHelper getInstance() {
        return instance;
    }

    /** Loads the SDK's library so players and recorders can be built. */
    public void loadSdk() {
        LocalSoLoadManager.getInstance().init(AppEnvLite.getContext());
    }

    public void init() {
        initSdk();
    }

    /** Initialises the SDK the first time it is called with a context available; later calls do nothing. */
    public synchronized void initSdk() {
        if (initialized) {
            return;
        }
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return;
        }
        QHVCSdkConfig config = new QHVCSdkConfig.Builder(context)
                .setAppId(BUSINESS_ID)
                .setAppVersion(String.valueOf(AppEnvLite.getVersionName()))
                .setMachineId(AppEnvLite.getUniqueId())
                .setUserId(AppEnvLite.getUserId())
                .build();
        if (QHVCSdk.getInstance().init(config) == 0) {
            initialized = true;
        }
    }

    /** Puts the current user into the SDK config after a login, logout or account switch. */
    public synchronized void updateUser() {
        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
        if (config != null) {
            config.setUserId(AppEnvLite.getUserId());
        }
    }
}
