/*
 * Activation strategy contract: initialised with a trigger callback, then told to activate.
 */
package com.qihoo.sdk.report.adv;

import android.content.Context;

/**
 * 广告激活策略接口
 */
interface ActiveStrategy {
    void init(Context context, AdvCallback advCallback);
    void activate();
}
