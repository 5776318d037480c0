/*
 * Callback interface told the id of a conversation that changed.
 */
package com.qihoo.qchat.conversation;

public interface ConversationChangedListener {
    public void onChanged(Long conversationId);
}
