/*
 * Holds the SDK settings, filled in through the nested Builder. build supplies defaults for an
 * empty user id, the network type and the server address, and only logs an error for a missing app
 * id or app version. The constructor then copies the builder fields and reads an optional options
 * map. In that map, Integer flags turn cloud control and statistics on or off, and String values
 * set the service area, business id and log path. URL getters read from the server address and
 * return "" when there is none, and a few setters let QHVCSdk change network type, cloud control
 * and stats after construction.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.StringDef;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.NetUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class QHVCSdkConfig {
    /**
     * Keys accepted in the map given to Builder.setOptions.
     */
    public static final String QHVC_COMMON_GODSEES_KEY         = "godsees";
    public static final String QHVC_KEY_ENABLE_STATS           = "enable_stats";
    public static final String QHVC_KEY_ENABLE_CLOUD_CONTROL   = "enable_cloud_control";

    public static final String QHVC_KEY_LOG_PATH   = "qhvc_key_log_path";
    public static final String QHVC_KEY_SERVICEAREA   = "qhvc_key_servicearea";
    public static final String QHVC_KEY_BUSINESS_ID   = "qhvc_key_businessid";


    private Context context;
    private String appId;

    private String appVersion = "0.0.0.0";
    private String machineId;
    private String systemVersion;
    private String networkType;
    private String userId;

    private boolean crashReportEnable = true;
    private String pluginInstallDir;
    private QHVCServerAddress serverAddress;
    private DebugUtils debugUtils;
    /**
     * Both flags start true; at construction only an Integer option can change them, and later
     * QHVCSdk changes them through the setters.
     */
    private boolean enableCloudControl = true;
    private boolean enableStats = true;
    /**
     * Stays "" unless the business id option is a String; QHVCSdk passes it to Stats.
     */
    private String mGodSeesBsid = "";
    private String mKeyLogPath;

    /**
     * Does not fill defaults itself, so passing a builder that never went through build skips the
     * defaults from initEmptyFieldsWithDefaultValues.
     */
    public QHVCSdkConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        appVersion = builder.appVersion;
        machineId = builder.machineId;
        systemVersion = builder.systemVersion;
        networkType = builder.networkType;
        userId = builder.userId;
        crashReportEnable = builder.crashReportEnable;
        pluginInstallDir = builder.pluginInstallDir;
        debugUtils = builder.debugUtils;
        serverAddress = builder.serverAddress;
        Map<String, Object> optionMap = builder.options;
        if (optionMap != null && !optionMap.isEmpty()){
            Logger.i("TAG", "QHVCSdkConfig options = " + optionMap.toString());
            Object cloudControlObj = optionMap.get(QHVC_KEY_ENABLE_CLOUD_CONTROL);
            // Only Integer values count: 0 gives false and any other number, for example 2, gives
            // true; a Boolean or a String such as "0" is ignored, keeping the default true.
            if (cloudControlObj != null && cloudControlObj instanceof Integer) {
                int cloudControl = (int) cloudControlObj;
                if (cloudControl == 0) {
                    this.enableCloudControl = false;
                } else {
                    this.enableCloudControl = true;
                }
            }

            Object statsObj = optionMap.get(QHVC_KEY_ENABLE_STATS);
            if (statsObj != null && statsObj instanceof Integer) {
                int stats = (int) statsObj;
                if (stats == 0) {
                    this.enableStats = false;
                } else {
                    this.enableStats = true;
                }
            }

            // Sets the global ServiceAreaConfig area at construction time, before QHVCSdk.init
            // runs.
            Object servieAreaObj = optionMap.get(QHVC_KEY_SERVICEAREA);
            if (servieAreaObj != null && servieAreaObj instanceof String) {
                ServiceAreaConfig.setCurrentArea((String) servieAreaObj);
            }
            Object bfeidObj = optionMap.get(QHVC_KEY_BUSINESS_ID);
            if (bfeidObj != null && bfeidObj instanceof String) {
                mGodSeesBsid =  (String) bfeidObj;
            }

            Object logPathObj = optionMap.get(QHVC_KEY_LOG_PATH);
            if (logPathObj != null && logPathObj instanceof String) {
                mKeyLogPath =  (String) logPathObj;
            }

        }

    }

    public static QHVCSdkConfig createDefault(Context context) {
        return new Builder(context).build();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns appId; QHVCSdk.init passes this value to Stats as the business id.
     */
    @Deprecated
    public String getBusinessId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns "" when serverAddress is null; the other URL getters below follow the same rule.
     */
    public String getControlUrl() {
        if (null != serverAddress) {
            return serverAddress.getControl();
        }
        return "";
    }

    @Deprecated
    public boolean getCrashReportEnable() {
        return crashReportEnable;
    }

    public DebugUtils getDebugUtils() {
        return debugUtils;
    }

    public boolean getEnableCloudControl() {
        return enableCloudControl;
    }

    public boolean getEnableStats() {
        return enableStats;
    }

    public String getFeedbackUrl() {
        if (null != serverAddress) {
            return serverAddress.getFeedback();
        }
        return "";

    }

    public String getGodSeesBsid() {
        return mGodSeesBsid;
    }

    public String getKeyLogPath() {
        return mKeyLogPath;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getMergeUrl() {
        if (null != serverAddress) {
            return serverAddress.getMerge();
        }
        return "";
    }

    public String getMicUrl() {
        if (null != serverAddress) {
            return serverAddress.getMic();
        }
        return "";
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPluginInstallDir() {
        return pluginInstallDir;
    }

    public String getScheduleUrl() {
        if (null != serverAddress) {
            return serverAddress.getSchedule();
        }
        return "";
    }

    public String getStatUrl() {
        if (null != serverAddress) {
            return serverAddress.getStat();
        }
        return "";
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Deprecated
    public void setCrashReportEnable(boolean crashReportEnable) {
        this.crashReportEnable = crashReportEnable;
    }

    public void setEnableCloudControl(boolean enable) {
        this.enableCloudControl = enable;
    }

    public void setEnableStats(boolean enableStats) {
        this.enableStats = enableStats;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPluginInstallDir(String pluginInstallDir) {
        this.pluginInstallDir = pluginInstallDir;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves out the cloud control and stats flags, the business id option and the log path.
     */
    @Override
    public String toString() {
        return "QHVCSdkConfig{" +
                "context=" + context +
                ", appId='" + appId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", machineId='" + machineId + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", networkType='" + networkType + '\'' +
                ", userId='" + userId + '\'' +
                ", crashReportEnable=" + crashReportEnable +
                ", pluginInstallDir='" + pluginInstallDir + '\'' +
                ", serverAddress=" + serverAddress +
                ", debugUtils=" + debugUtils +
                '}';
    }

    /**
     * Collects settings with chainable setters; build fills defaults and creates the config.
     */
    public static class Builder {

        /**
         * Used only when no server address was set before build.
         */
        private static final String scheduleUrl = "http://schedule.example/";
        private static final String statUrl = "http://stats.example/vc.gif";
        private static final String mergeUrl = "http://feedback.example/meg.gif";
        private static final String micUrl = "http://feedback.example/mic.gif";
        private static final String feedbackUrl = "http://feedback.example/fb.gif";
        private static final String controlUrl = "http://control.example/";


        private String appId;
        private String appVersion = "0.0.0.0";
        private String machineId;
        /**
         * Defaults to the device OS release string.
         */
        private String systemVersion = Build.VERSION.RELEASE;
        private String networkType;
        private String userId;
        @Deprecated
        private boolean crashReportEnable = true;
        private String pluginInstallDir;
        private QHVCServerAddress serverAddress;
        private DebugUtils debugUtils;
        private Map<String, Object> options;
        private Context context;

        /**
         * A null context leaves both context and machineId null; otherwise machineId starts as
         * "default" until setMachineId replaces it.
         */
        public Builder(Context context) {
            if (null != context) {
                this.context = context.getApplicationContext();
                this.machineId = "default";
            }
        }

        private void initEmptyFieldsWithDefaultValues() {
            if (TextUtils.isEmpty(appId)) {
                Log.e("QHVCSdkConfig", "Builder. need business id!");
            }
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }
            if (appVersion.equals("0.0.0.0")) {
                Log.e("QHVCSdkConfig", "Builder. need appVersion!");
            }
            if (TextUtils.isEmpty(networkType)) {
                // Detected once at build time; afterwards QHVCSdk's network listener updates the
                // config through setNetworkType.
                networkType = NetUtil.getNetworkTypeName(context);
            }
            if (serverAddress == null) {
                serverAddress = new QHVCServerAddress(scheduleUrl, statUrl, mergeUrl, micUrl, feedbackUrl, controlUrl);
            }
        }

        public QHVCSdkConfig build() {
            initEmptyFieldsWithDefaultValues();
            return new QHVCSdkConfig(this);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        @Deprecated
        public Builder setCrashReportEnable(boolean enable) {
            this.crashReportEnable = enable;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            this.debugUtils = debugUtils;
            return this;
        }
        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * The map is read during build; changes made to it after build have no effect on that
         * config.
         */
        public Builder setOptions(Map<String, Object> options) {
            this.options = options;
            return this;
        }

        public Builder setPluginInstallDir(String pluginInstallDir) {
            this.pluginInstallDir = pluginInstallDir;
            return this;
        }

        public Builder setServerAddress(QHVCServerAddress serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        public Builder setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }

    /**
     * Source-only string set listing the option keys, for tooling checks on option key arguments.
     */
    @StringDef({QHVC_COMMON_GODSEES_KEY, QHVC_KEY_ENABLE_STATS, QHVC_KEY_ENABLE_CLOUD_CONTROL, QHVC_KEY_LOG_PATH,
    QHVC_KEY_SERVICEAREA, QHVC_KEY_BUSINESS_ID})
    @Retention(RetentionPolicy.SOURCE)
    @interface QhvcCommonOptionKey {
    }


}
