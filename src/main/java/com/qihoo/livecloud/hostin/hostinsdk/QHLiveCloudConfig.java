/*
 * Holds process-wide live cloud settings in one instance reached through getInstance: the
 * LiveCloudConfig object, credentials, app id, carrier, main address and SN. The nested holder
 * class creates that instance on the first getInstance call, relying on JVM class initialization.
 * Fields use plain get and set with no checks, and all are null until set. QHLCHostInFeedback
 * reads getSN when it builds mix reports.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.tools.LiveCloudConfig;

public class QHLiveCloudConfig {
    private LiveCloudConfig mLiveCloudConfig;

    private String mAesKey;
    private String mToken;
    private String mAppId;
    //运营商
    private String mIsp;
    private String mainAddr;
    //sn
    private String sn;

    public static QHLiveCloudConfig getInstance() {
        return QHLiveCloudConfigHold.instance;
    }

    /**
     * Loaded only when getInstance first touches it, which delays creation and lets the JVM
     * serialize the initialization.
     */
    private static class QHLiveCloudConfigHold {
        private static QHLiveCloudConfig instance = new QHLiveCloudConfig();
    }

    public LiveCloudConfig getLiveCloudConfig() {
        return mLiveCloudConfig;
    }

    public void setLiveCloudConfig(LiveCloudConfig liveCloudConfig) {
        mLiveCloudConfig = liveCloudConfig;
    }

    public String getAesKey() {
        return mAesKey;
    }

    public void setAesKey(String mAesKey) {
        this.mAesKey = mAesKey;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getAppid() {
        return mAppId;
    }

    public void setAppId(String appid) {
        this.mAppId = appid;
    }

    public String getIsp() {
        return mIsp;
    }

    public void setIsp(String isp) {
        this.mIsp = isp;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public void setMainAddr(String mainAddr) {
        this.mainAddr = mainAddr;
    }

    public String getSN() {
        return sn;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private QHLiveCloudConfig() {
    }

}
