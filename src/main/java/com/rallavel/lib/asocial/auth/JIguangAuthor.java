package com.rallavel.lib.asocial.auth;

import android.content.Context;

import com.bralefen.manager.EventBusManager;

/**
 * Stand-in for the carrier one-tap phone login service (its kit is not in this build): the
 * phone number can never be fetched, so every login ends failed and the app offers SMS login.
 */
public class JIguangAuthor {

    /** Code the service gives when it is not available. */
    public static final int CODE_UNAVAILABLE = 2016;

    public interface PrePhoneNumListener {
        void onSuccess();

        void onFail();
    }

    public void init(Context context) {
    }

    /** Warms up the login; without the service there is nothing to fetch. */
    public void preLogin(int timeoutMs) {
    }

    /** Asks for the masked phone number of this SIM; the answer here is always failure. */
    public void preGetPhoneInfo(int timeoutMs, PrePhoneNumListener listener) {
        if (listener != null) {
            listener.onFail();
        }
    }

    /** Starts the login; its end is posted as a {@link JgLoginInfo}. */
    public void loginAuth(AuthManager.AuthChannel channel) {
        EventBusManager.getInstance().getDefaultBus()
                .post(new JgLoginInfo(CODE_UNAVAILABLE, "one-tap login is not available", channel));
    }
}
