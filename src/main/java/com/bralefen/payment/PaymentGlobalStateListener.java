package com.bralefen.payment;

import java.lang.ref.WeakReference;

/**
 * 全局静态的支付情况状态监听器
 * 当支付过程结束之后会通知外部相关监听者
 */
public class PaymentGlobalStateListener {
    /**
     * Held weakly so a registered listener can still be garbage collected; nothing shown here ever
     * assigns it, so it stays null until set elsewhere.
     */
    private static WeakReference<OnPaymentOver> overListener;

    /**
     * 支付过程结束时候的监听器
     */
    public interface OnPaymentOver {
        void onPaymentOver();
    }

    /**
     * 通知监听者支付结束了
     */
    public static void notifyPaymentOver() {
        // Does nothing when no listener was ever set or the held one has already been collected.
        if (overListener != null) {
            OnPaymentOver listener = overListener.get();
            if (listener != null) {
                listener.onPaymentOver();
            }
        }
    }

    /** Drops the listener, so that a closed payment screen is not told. */
    public static void release() {
        overListener = null;
    }
}
