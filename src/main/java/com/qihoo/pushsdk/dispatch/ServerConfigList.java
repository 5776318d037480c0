/*
 * Cached server list for one dispatcher key, with a retry counter and the elapsedRealtime of the
 * last successful load. DispatcherClient replaces the list whole through setConfigs and reads
 * configs directly.
 */
package com.qihoo.pushsdk.dispatch;

import android.os.SystemClock;

import com.qihoo.pushsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerConfigList {
    private static final String TAG = "";
    private int retryCount = 0;
    private long lastUpdateTime = 0;

    public List<PushConfig> configs = new ArrayList<PushConfig>();

    public synchronized void setConfigs(List<PushConfig> configs){
        this.configs = configs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * An expired check also clears configs. With lastUpdateTime still 0 and the default 24-hour
     * timeout, a never-loaded list counts as expired only after 24 hours of uptime.
     */
    public boolean isExpired() {
        boolean result = SystemClock.elapsedRealtime() - lastUpdateTime > StackConfig.getInstance().getDispatcherConfigTimeOut();
        if(result){
            LogUtils.d(TAG, "isExpires is true,and clear the pushConfig list");
            configs.clear();
        }

        return result;
    }

    public synchronized boolean isEmpty() {
        return configs == null || configs.isEmpty();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
