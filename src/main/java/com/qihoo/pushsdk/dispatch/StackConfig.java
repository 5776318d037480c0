/*
 * Process-wide timeouts and dispatcher settings with built-in defaults, reached through a lazily
 * created singleton. DispatcherClient, ServerConfigList and PushConfig read it when they need a
 * value, so setter changes affect only later reads. It is Parcelable: writeToParcel and CREATOR
 * must handle fields in the same order and types. Unparcelling builds a separate instance and
 * leaves the singleton unchanged.
 */
package com.qihoo.pushsdk.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

public class StackConfig implements Parcelable{
    private long connectingTimeOut = 15000;
    private long pongTimeOut = 15000;
    private long bindAckTimeOut = 15000;
    private long unBindAckTimeOut = 15000;

    /**
     * Lifetime of a cached server list. ServerConfigList.isExpired compares it with
     * elapsedRealtime, so it is in milliseconds: 86400000 is 24 hours.
     */
    private long dispatcherConfigTimeOut = 86400000L;
    private String appId = "";
    private String dispatcherUser = "";
    /**
     * Used as the threshold in getPushConfig and as the divisor in loadPushConfigure, so it must
     * stay non-zero; there is no setter, so the singleton keeps 3.
     */
    private int dispatcherIPMaxRetry = 3;
    /**
     * Copied into PushConfig's heartbeat timeout by network type: 300000 for Wi-Fi, 60000 for the
     * WAP label and 180000 for every other type.
     */
    private long wifiRemoteCheckTimeOut = 300000;
    private long wapRemoteCheckTimeOut = 60000;
    private long otherRemoteCheckTimeOut = 180000;
    private long firstRetryPendingTime = 2000;
    private long secondRetryPendingTime = 10000;
    private long moreRetryPendingTime = 15000;
    private long dispatcherFailedNextPending = 5000;


    /**
     * Dumps every field, one per line, between banner lines for logging.
     */
    @Override
    public String toString() {
        String content = "";
        content += "connectingTimeOut:" + connectingTimeOut + "\n";
        content += "pongTimeOut:" + pongTimeOut + "\n";
        content += "bindAckTimeOut:" + bindAckTimeOut + "\n";
        content += "unBindAckTimeOut:" + unBindAckTimeOut + "\n";
        content += "dispatcherConfigTimeOut:" + dispatcherConfigTimeOut + "\n";
        content += "appId:" + appId + "\n";
        content += "dispatcherUser:" + dispatcherUser + "\n";
        content += "dispatcherIPMaxRetry:" + dispatcherIPMaxRetry + "\n";
        content += "wifiRemoteCheckTimeOut:" + wifiRemoteCheckTimeOut + "\n";
        content += "wapRemoteCheckTimeOut:" + wapRemoteCheckTimeOut + "\n";
        content += "otherRemoteCheckTimeOut:" + otherRemoteCheckTimeOut + "\n";
        content += "firstRetryPendingTime:" + firstRetryPendingTime + "\n";
        content += "secondRetryPendingTime:" + secondRetryPendingTime + "\n";
        content += "moreRetryPendingTime:" + moreRetryPendingTime + "\n";
        content += "mDispatcherFailedNextPending:" + dispatcherFailedNextPending + "\n";

        content = "\n[====== Push StackConfig print begin ======]\n" + content
                + "[====== Push StackConfig print end ======]\n";
        return content;
    }


    /**
     * Private, so instances come only from getInstance or CREATOR.
     */
    private StackConfig() {
    }

    private static StackConfig instance;

    public long getPongTimeOut() {
        return pongTimeOut;
    }


    public long getBindAckTimeOut() {
        return bindAckTimeOut;
    }


    public long getDispatcherConfigTimeOut() {
        return dispatcherConfigTimeOut;
    }

    public String getAppId() {
        return appId;
    }

    public int getDispatcherIPMaxRetry() {
        return dispatcherIPMaxRetry;
    }

    public long getWifiRemoteCheckTimeOut() {
        return wifiRemoteCheckTimeOut;
    }

    public long getWapRemoteCheckTimeOut() {
        return wapRemoteCheckTimeOut;
    }

    public long getOtherRemoteCheckTimeOut() {
        return otherRemoteCheckTimeOut;
    }

    public String getDispatcherUser()
    {
        return dispatcherUser;
    }
    
    public long getConnectingTimeOut()
    {
    	return this.connectingTimeOut;
    }

    public void setOtherRemoteCheckTimeOut(long otherRemoteCheckTimeOut) {
        this.otherRemoteCheckTimeOut = otherRemoteCheckTimeOut;
    }

    /**
     * Creates the instance once under the class lock and returns that same object on later calls.
     */
    public static StackConfig getInstance() {
        if (instance == null) {
            synchronized (StackConfig.class) {
                if (instance == null) {
                    instance = new StackConfig();
                }
            }
        }
        return instance;
    }

    public void setWapRemoteCheckTimeOut(long wapRemoteCheckTimeOut) {
        this.wapRemoteCheckTimeOut = wapRemoteCheckTimeOut;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public void setWifiRemoteCheckTimeOut(long wifiRemoteCheckTimeOut) {
        this.wifiRemoteCheckTimeOut = wifiRemoteCheckTimeOut;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four connection timeouts, the config timeout, appId and dispatcherUser, the max retry
     * as an int, then seven more longs. createFromParcel reads exactly this sequence, so adding a
     * field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(connectingTimeOut);
        dest.writeLong(pongTimeOut);
        dest.writeLong(bindAckTimeOut);
        dest.writeLong(unBindAckTimeOut);
        dest.writeLong(dispatcherConfigTimeOut);
        dest.writeString(appId);
        dest.writeString(dispatcherUser);
        dest.writeInt(dispatcherIPMaxRetry);
        dest.writeLong(wifiRemoteCheckTimeOut);
        dest.writeLong(wapRemoteCheckTimeOut);
        dest.writeLong(otherRemoteCheckTimeOut);
        dest.writeLong(firstRetryPendingTime);
        dest.writeLong(secondRetryPendingTime);
        dest.writeLong(moreRetryPendingTime);
        dest.writeLong(dispatcherFailedNextPending);
    }
    public static final Parcelable.Creator<StackConfig> CREATOR=new Parcelable.Creator<StackConfig>(){

        @Override
        public StackConfig createFromParcel(Parcel source) {
            // A fresh object, separate from the singleton, which is left as it was.
            StackConfig mStackConfig = new StackConfig();
            mStackConfig.connectingTimeOut=source.readLong();
            mStackConfig.pongTimeOut=source.readLong();
            mStackConfig.bindAckTimeOut=source.readLong();
            mStackConfig.unBindAckTimeOut=source.readLong();
            mStackConfig.dispatcherConfigTimeOut=source.readLong();
            mStackConfig.appId = source.readString();
            mStackConfig.dispatcherUser = source.readString();
            mStackConfig.dispatcherIPMaxRetry = source.readInt();
            mStackConfig.wifiRemoteCheckTimeOut = source.readLong();
            mStackConfig.wapRemoteCheckTimeOut = source.readLong();
            mStackConfig.otherRemoteCheckTimeOut = source.readLong();
            mStackConfig.firstRetryPendingTime = source.readLong();
            mStackConfig.secondRetryPendingTime = source.readLong();
            mStackConfig.moreRetryPendingTime = source.readLong();
            mStackConfig.dispatcherFailedNextPending = source.readLong();
            return mStackConfig;
        }

        @Override
        public StackConfig[] newArray(int size) {
            return new StackConfig[size];
        }
    };
}
