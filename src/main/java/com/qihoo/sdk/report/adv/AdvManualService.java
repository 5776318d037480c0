/*
 * Fires the callback on every activate call, with no foreground check or time gate; until init
 * stores a callback, activate only logs and returns.
 */
package com.qihoo.sdk.report.adv;

import android.content.Context;

import com.qihoo.sdk.report.common.Utils;

public final class AdvManualService implements ActiveStrategy {

    private Context context;
    private AdvCallback callback;

    @Override
    public void init(Context context, AdvCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void activate() {

        if (this.callback == null) {
            Utils.logDebug("AdvServiceManualImpl", "call back is null");
            return;
        }

        this.callback.onTrigger();
    }
}
