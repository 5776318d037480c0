/*
 * Stores each account's wallet figures in PreferenceManagerLite under keys of the form
 * "wallet_<name>_<uid>". Numbers read 0 and the beike flag reads false until something is stored.
 * Several public methods are aliases that read or write the same key. MyWalletCache.update fills
 * the store after every wallet answer, and refresh only asks MyWalletCache to load again.
 */
package com.bralefen.wallet;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The wallet figures of each account, kept per uid in the preferences so that they are there
 * before the next wallet answer arrives.
 */
public final class WalletManager {

    private WalletManager() {
    }

    /**
     * For example, name "balance" with uid "42" gives "wallet_balance_42"; a null uid is
     * concatenated as "null".
     */
    private static String key(String name, String uid) {
        return "wallet_" + name + "_" + uid;
    }

    private static long get(String name, String uid) {
        // Defaults to 0, not MyWalletCache's -1, so an account that was never loaded reads as an
        // empty wallet.
        return PreferenceManagerLite.getLong(key(name, uid), 0L);
    }

    private static void set(String name, String uid, long value) {
        PreferenceManagerLite.setLong(key(name, uid), value);
    }

    /** Main currency balance. */
    public static long getBalance(String uid) { return get("balance", uid); }

    public static void setBalance(String uid, long balance) { set("balance", uid, balance); }

    /**
     * getWalletBalance, getCoinBalance, getBralefenBalance and saveCoins all go through the
     * "balance" key.
     */
    public static long getWalletBalance(String uid) { return getBalance(uid); }

    public static long getCoinBalance(String uid) { return getBalance(uid); }

    public static long getBralefenBalance(String uid) { return getBalance(uid); }

    public static void saveCoins(String uid, long coins) { setBalance(uid, coins); }

    /** Pocket (p) balance. */
    public static long getBalanceP(String uid) { return get("balance_p", uid); }

    public static void setBalanceP(String uid, long balance) { set("balance_p", uid, balance); }

    /**
     * The get/set P and Pocket aliases all use the "balance_p" key.
     */
    public static long getPBalance(String uid) { return getBalanceP(uid); }

    public static void setPBalance(String uid, long balance) { setBalanceP(uid, balance); }

    public static long getPocketBalance(String uid) { return getBalanceP(uid); }

    public static void setPocketBalance(String uid, long balance) { setBalanceP(uid, balance); }

    public static long getBeikeBalance(String uid) { return get("beike_balance", uid); }

    public static void setBeikeBalance(String uid, long balance) { set("beike_balance", uid, balance); }

    /** Noble vouchers. */
    public static long getNobleBalance(String uid) { return get("voucher_balance", uid); }

    /**
     * getNobleBalance reads back this same "voucher_balance" key; saveVoucherBalance writes it
     * too.
     */
    public static void setVoucherBalance(String uid, long balance) { set("voucher_balance", uid, balance); }

    public static void saveVoucherBalance(String uid, long balance) { setVoucherBalance(uid, balance); }

    public static void setSunBalance(String uid, long balance) { set("sun_balance", uid, balance); }

    /**
     * Writes the same "sun_balance" key as setSunBalance.
     */
    public static void saveSunshineBalance(String uid, long balance) { setSunBalance(uid, balance); }

    public static void saveStaminaBalance(String uid, long balance) { set("stamina_balance", uid, balance); }

    public static void setIncome(String uid, long income) { set("income", uid, income); }

    public static void setSunIncome(String uid, long income) { set("sun_income", uid, income); }

    public static void setChargeTotalAmount(String uid, long amount) { set("charge_total_amount", uid, amount); }

    public static void setShowBeikeCategory(String uid, boolean show) {
        // Same key scheme as the numbers, stored as a boolean; isShowBeikeTab reads it.
        PreferenceManagerLite.setBoolean(key("show_beike_category", uid), show);
    }

    public static boolean isShowBeikeTab(String uid) {
        return PreferenceManagerLite.getBoolean(key("show_beike_category", uid), false);
    }

    /** Asks the server for the wallet again; the answer lands here and in {@link MyWalletCache}. */
    public static void refresh(String uid) {
        // The request is not tied to the uid given: the answer is stored under the uid it carries.
        MyWalletCache.getInstance().requestWallet();
    }

    /**
     * Same as refresh.
     */
    public static void refreshBalance(String uid) {
        refresh(uid);
    }
}
