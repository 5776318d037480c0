package com.bralefen.view.payBean;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Which balance pays for gifts: 517 the plain beans (bralefen), 804 the noble beans (voucher).
 * A viewer with a noble badge and noble beans can switch between them (payment "used"); the choice
 * is kept in the preferences across starts (initialize reads it, saveState writes it).
 */
public class PaymentMethod {

    public static final int STATE_BRALEFEN = 517;
    public static final int STATE_VOUCHER = 804;
    /** Love beans, a balance some activities give; paid only by an explicit choice. */
    public static final int STATE_ACACIA = 806;

    private static final String KEY_STATE = "payment_method_state";

    private static int currentState = STATE_BRALEFEN;
    private static boolean paymentUsed;

    /** Reads the saved choice. */
    public static void initialize() {
        currentState = PreferenceManagerLite.getInt(KEY_STATE, STATE_BRALEFEN);
    }

    public static void saveState() {
        PreferenceManagerLite.putInt(KEY_STATE, currentState);
    }

    /** Back to the plain beans, switching off (on sign-out or account switch). */
    public static void reset() {
        currentState = STATE_BRALEFEN;
        paymentUsed = false;
        saveState();
    }

    public static int getCurrentState() {
        return currentState;
    }

    public static void setCurrentState(int state) {
        currentState = state;
    }

    public static int getCurrentMethod() {
        return currentState;
    }

    public static int getBalanceType() {
        return currentState;
    }

    /** Whether the viewer can switch between the balances (has noble beans and a badge). */
    public static void setPaymentUsed(boolean used) {
        paymentUsed = used;
    }

    public static boolean isPaymentEnabled() {
        return paymentUsed;
    }

    public static boolean canSwitchPayType() {
        return paymentUsed;
    }

    /** The plain beans may still be chosen next to the noble ones. */
    public static boolean isBralefenEnabled() {
        return true;
    }

    /** A tap on the switch picks the plain beans when the noble ones pay now. */
    public static boolean isBralefenSelected() {
        return currentState != STATE_BRALEFEN;
    }

    public static boolean isVoucherPay() {
        return currentState == STATE_VOUCHER;
    }

    public static boolean isAcaciaPay() {
        return currentState == STATE_ACACIA;
    }
}
