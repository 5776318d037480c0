/*
 * Holds the user id, token and signature for the push connection and turns them into an
 * AccountInfo when first asked.
 */
package com.bralefen.push.core;

import com.bralefen.comm.common.AccountInfo;
import com.bralefen.utils.Utils;

public class BraleFenPushConfig {
    private final String userId;

    private final String token;

    private final String tokenSignature;

    private AccountInfo accountInfo;

    public BraleFenPushConfig(String uid, String token, String tokenSignature) {
        this.userId = uid;
        this.token = token;
        this.tokenSignature = tokenSignature;
    }

    public AccountInfo getAccountInfo() {
        // The AccountInfo is built once and cached, using the device id with "_mainapp" appended.
        if (accountInfo != null) {
            return accountInfo;
        }
        accountInfo = new AccountInfo(userId, token, Utils.getDeviceId() + "_mainapp", tokenSignature);
        return accountInfo;
    }
}
