package com.bralefen.imchat.dealing;

import com.bralefen.imchat.bean.MessageBean;

/**
 * Result of recalling a sent private message (ImDealing.recallMessage).
 */
public interface RecallListener {
    void onRecallSuccess(MessageBean message);

    void onRecallFailed(MessageBean message, String reason);
}
