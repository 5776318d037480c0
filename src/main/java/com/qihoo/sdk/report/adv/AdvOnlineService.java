/*
 * Fires the callback once as soon as init runs, then again whenever the A/B test helper reports,
 * by result or update, that the device is in the experiment group; activate adds calls limited to
 * one per 30 seconds.
 */
package com.qihoo.sdk.report.adv;

import android.content.Context;

import com.qihoo.sdk.report.common.AbTestHelper;
import com.qihoo.sdk.report.common.Utils;

final class AdvOnlineService implements ActiveStrategy {

    @Override
    public void init(Context context, final AdvCallback callback) {
        this.callback = callback;
        callback.onTrigger();
        AbTestHelper.register(context, new AbTestHelper.Listener() {
            @Override
            public final void onResult(boolean isExperiementGroup, int code) {
                if (isExperiementGroup) {
                    callback.onTrigger();
                }
            }

            @Override
            public final void onComplete() {
            }

            @Override
            public final void onUpdate(boolean isExperiementGroup, int code) {
                if (isExperiementGroup) {
                    callback.onTrigger();
                }
            }
        });
    }

    private AdvCallback callback;
    private long lastCallTime = 0;

    @Override
    public void activate() {
        if (callback == null) {
            Utils.logDebug("AdvServiceOnlineImpl", "call back is null");
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Only activate updates lastCallTime, so the init and listener triggers do not delay it:
        // an activate right after init still fires.
        if (currentTimeMillis - lastCallTime < 30 * 1000) {
            Utils.logDebug("AdvServiceOnlineImpl", "调用间隔小时30秒");
            return;
        }

        lastCallTime = currentTimeMillis;
        callback.onTrigger();
    }
}
