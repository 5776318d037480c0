package com.qihoo.qchat.agent;

import com.qihoo.qchat.contacts.ContactsManager;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.utils.CommonUtils;

/**
 * Contacts of the current login. Blacklisting a user drops the local one-to-one conversation with
 * that user, so nothing of theirs stays in the list.
 */
class ContactsManagerImpl extends ContactsManager {
    private final QChatAgent mQChatAgent;

    public ContactsManagerImpl(QChatAgent agent) {
        mQChatAgent = agent;
    }

    @Override
    public void addUserToBlackList(String hxId) {
        final long userId = CommonUtils.str2long(hxId);
        if (userId <= 0) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = mQChatAgent.mSaveExecutor;
                if (saver != null && saver.deleteConversation(userId, Conversation.ConversationType.Normal)) {
                    mQChatAgent.notifyConversationListChanged();
                }
            }
        });
    }
}
