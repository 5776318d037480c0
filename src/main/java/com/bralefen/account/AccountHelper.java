package com.bralefen.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.bralefen.utils.LivingLog;

/**
 * Puts the app's account into the system's account list (used for background sync). A device
 * without the app's authenticator refuses it, which is only logged.
 */
public class AccountHelper {
    static final String ACCOUNT_TYPE = "com.ixvavan.kuaiya.account";
    static final String ACCOUNT_NAME = "kuaiya";

    public static void setupAccount(Context context) {
        if (context == null) {
            return;
        }
        try {
            AccountManager manager = AccountManager.get(context);
            Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
            for (Account a : manager.getAccountsByType(ACCOUNT_TYPE)) {
                if (a.equals(account)) {
                    return;
                }
            }
            manager.addAccountExplicitly(account, null, null);
        } catch (Exception e) {
            LivingLog.d("AccountHelper", "account not added: " + e.getMessage());
        }
    }
}
