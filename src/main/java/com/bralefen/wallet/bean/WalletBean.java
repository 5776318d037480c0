package com.bralefen.wallet.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The user's wallet as the wallet endpoints send it ("data": {"account": {...},
 * "show_beike_category": ...}).
 */
public class WalletBean extends BaseBean {

    public Account account;
    /** Whether the beike (shell) gift tab is shown. */
    public boolean show_beike_category;

    public static class Account {
        public String uid;
        /** Main currency balance. */
        public long balance;
        /** Gold coins (the task center's coins). */
        public long gold_coin_balance;
        /** Secondary (p) balance. */
        public long balance_p;
        public long income;
        public long sun_balance;
        public long sun_income;
        public long voucher_balance;
        public long beike_balance;
        /** Amount held back (frozen). */
        public long frozen;
        public long xindong;
        /** Date the income figures are for. */
        public String datetime;

        public long getIncome() {
            return income;
        }
    }
}
