/*
 * Stores chat messages in the agent's local store and passes new, recalled and deleted messages on
 * to listeners. Most storage calls are posted to mQChatAgent.mExecutor and report through
 * CallbackUtils, while queryUnSendMessage, queryMessage, saveMessageList and testSaveMessages run
 * on the caller's thread. Every store access reads mQChatAgent.mSaveExecutor afresh through
 * saver(), and a null store (no login) gives an error callback, an empty list or null instead of
 * an exception. The three listener lists share mLock. Registering ignores an exact duplicate, and
 * each dispatch copies its list under the lock and then calls the listeners outside it.
 */
package com.qihoo.qchat.agent;

import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.DeleteMessageListener;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.chat.RecallMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message store and listener hub of the chat SDK. Messages are written to and read from the
 * agent's local store (mQChatAgent.mSaveExecutor); asynchronous calls run on the agent's single
 * executor. Listeners are registered per conversation id (null = every conversation).
 */
class ChatManagerImpl extends ChatManager {
    private static final String TAG = "ChatManager";

    /**
     * One registration: a listener, the conversation it watches (null for every conversation) and,
     * for new-message listeners, its filter. Recall and delete entries always carry a null filter.
     */
    private static final class Entry<L> {
        final Long conversationId;
        final NewMessageListener.FilterType filterType;
        final L listener;

        Entry(Long conversationId, NewMessageListener.FilterType filterType, L listener) {
            this.conversationId = conversationId;
            this.filterType = filterType;
            this.listener = listener;
        }

        /**
         * Identity test used both to reject duplicates and to find entries to remove. The listener
         * must be the same object, the filter the same constant, and the ids equal or both null.
         * So unregistering with a different id or filter than the one used to register removes
         * nothing.
         */
        boolean matches(Long id, NewMessageListener.FilterType type, Object l) {
            return listener == l && filterType == type
                    && (conversationId == null ? id == null : conversationId.equals(id));
        }

        /**
         * Delivery test: a null conversationId accepts every id, otherwise the boxed id is unboxed
         * and compared. An entry for 42 wants 42 and not 43.
         */
        boolean wants(long id) {
            return conversationId == null || conversationId == id;
        }
    }

    /**
     * Supplies the executor, the current store and the conversation update that sends and deletes
     * trigger.
     */
    private final QChatAgent mQChatAgent;
    /**
     * Guards the three listener lists. Dispatch only copies them while holding it, so no callback
     * runs under this lock.
     */
    private final Object mLock = new Object();
    private final List<Entry<NewMessageListener>> mNewListeners = new ArrayList<>();
    private final List<Entry<RecallMessageListener>> mRecallListeners = new ArrayList<>();
    private final List<Entry<DeleteMessageListener>> mDeleteListeners = new ArrayList<>();

    public ChatManagerImpl(QChatAgent agent) {
        mQChatAgent = agent;
    }

    /**
     * Read on every call rather than cached, because the agent's store can be null; every caller
     * handles that case.
     */
    private SaveExecutor saver() {
        return mQChatAgent.mSaveExecutor;
    }

    /**
     * Stores the outgoing message (a new row, or the existing row for a resend), makes it the last
     * message of its conversation and reports it back with its local id.
     */
    @Override
    public void sendMessage(final Message message, final QChatCallback callback) {
        if (message == null) {
            CallbackUtils.onError(callback, -1, "message is null");
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                if (saver == null) {
                    CallbackUtils.onError(callback, -1, "not login");
                    return;
                }
                // A resend that already has a local id rewrites that row instead of inserting a
                // second copy. A message marked resend whose id is 0 or less is stored as new.
                if (message.getIsResend() && message.getMsgId() > 0) {
                    if (!saver.updateMessage(message)) {
                        CallbackUtils.onError(callback, -1, "update failed");
                        return;
                    }
                } else {
                    // A negative id from the store means the insert failed. The message then keeps
                    // its old id and the conversation is not updated.
                    long id = saver.saveMessage(message);
                    if (id < 0) {
                        CallbackUtils.onError(callback, -1, "save failed");
                        return;
                    }
                    message.setMsgId(id);
                }
                // Runs only after the row is written, so the conversation's last message is one
                // that is stored.
                mQChatAgent.updateNormalConversation(message);
                CallbackUtils.onSuccess(callback, message);
            }
        });
    }

    @Override
    public void updateMessage(Message message) {
        updateMessage(message, null);
    }

    @Override
    public void updateMessage(final Message message, final QChatCallback callback) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // A missing store and a failed update report the same error.
                if (saver != null && saver.updateMessage(message)) {
                    CallbackUtils.onSuccess(callback, message);
                } else {
                    CallbackUtils.onError(callback, -1, "update failed");
                }
            }
        });
    }

    /** Page of the conversation's messages older than msgId (0 = newest), newest first. */
    @Override
    public void asyncQueryMessageList(final long userId, final long msgId, final int maxSize, final QChatCallback result) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                List<Message> list = saver == null ? null : saver.queryMessagesByConversationId(userId, msgId, maxSize);
                // No login and a store that returns null look alike to the caller: both give an
                // empty list, never null.
                CallbackUtils.onSuccess(result, list == null ? new ArrayList<Message>() : list);
            }
        });
    }

    @Override
    public void asyncQueryRangeMessages(final long userId, final long startTime, final long endTime, final QChatCallback result) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                List<Message> list = saver == null ? null
                        : saver.queryRangeMessagesByConversationId(userId, startTime, endTime);
                CallbackUtils.onSuccess(result, list == null ? new ArrayList<Message>() : list);
            }
        });
    }

    /** The next unsent messages after msgId (0 = from the start), at most maxCount. */
    @Override
    public List<Message> queryUnSendMessage(long userId, int maxCount) {
        // Runs on the caller's thread, unlike the async queries, and it also returns an empty list
        // rather than null.
        SaveExecutor saver = saver();
        List<Message> list = saver == null ? null : saver.queryUnSendMessage(userId, maxCount);
        return list == null ? new ArrayList<Message>() : list;
    }

    /** Moves GlobalConfig.lastMsgTime up to the newest stored message; it never goes back. */
    @Override
    public void asyncUpdateLastMessageTime() {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                if (saver != null) {
                    // Example: with lastMsgTime 120 and a newest stored message at 100, the value
                    // stays 120; with 150 it becomes 150. The write happens on the executor
                    // thread.
                    GlobalConfig.lastMsgTime = Math.max(GlobalConfig.lastMsgTime, saver.queryLastMsgTime());
                }
            }
        });
    }

    /** The stored message of the conversation with that server id, or null. */
    @Override
    public Message queryMessage(long userId, long messageId) {
        SaveExecutor saver = saver();
        // Runs on the caller's thread; it also returns null when there is no store.
        return saver == null ? null : saver.queryMsgByMsgSvrId(userId, messageId);
    }

    @Override
    public void registNewMessageListener(Long userId, NewMessageListener.FilterType filterType, NewMessageListener newListener) {
        // A null listener is never stored, so dispatch never meets one.
        if (newListener == null) {
            return;
        }
        synchronized (mLock) {
            for (Entry<NewMessageListener> e : mNewListeners) {
                // The same listener under another id or filter is not a duplicate. It gets its own
                // entry and is called once for each entry that matches.
                if (e.matches(userId, filterType, newListener)) {
                    return;
                }
            }
            mNewListeners.add(new Entry<>(userId, filterType, newListener));
        }
    }

    @Override
    public void unregistNewMessageListener(Long userId, NewMessageListener.FilterType filterType, NewMessageListener oldListener) {
        synchronized (mLock) {
            // Walks backwards so that removing index i does not shift entries that are still to be
            // checked.
            for (int i = mNewListeners.size() - 1; i >= 0; i--) {
                if (mNewListeners.get(i).matches(userId, filterType, oldListener)) {
                    mNewListeners.remove(i);
                }
            }
        }
    }

    @Override
    public void registRecallMessageListener(Long userId, RecallMessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mLock) {
            for (Entry<RecallMessageListener> e : mRecallListeners) {
                if (e.matches(userId, null, listener)) {
                    return;
                }
            }
            mRecallListeners.add(new Entry<>(userId, null, listener));
        }
    }

    @Override
    public void unregistRecallMessageListener(Long userId, RecallMessageListener listener) {
        synchronized (mLock) {
            for (int i = mRecallListeners.size() - 1; i >= 0; i--) {
                if (mRecallListeners.get(i).matches(userId, null, listener)) {
                    mRecallListeners.remove(i);
                }
            }
        }
    }

    @Override
    public void registDeleteMessageListener(Long userId, DeleteMessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mLock) {
            for (Entry<DeleteMessageListener> e : mDeleteListeners) {
                if (e.matches(userId, null, listener)) {
                    return;
                }
            }
            mDeleteListeners.add(new Entry<>(userId, null, listener));
        }
    }

    @Override
    public void unregistDeleteMessageListener(Long userId, DeleteMessageListener listener) {
        synchronized (mLock) {
            for (int i = mDeleteListeners.size() - 1; i >= 0; i--) {
                if (mDeleteListeners.get(i).matches(userId, null, listener)) {
                    mDeleteListeners.remove(i);
                }
            }
        }
    }

    /** True while a screen listens for new messages of exactly this conversation. */
    boolean isListeningNewMsg(long conversationId) {
        synchronized (mLock) {
            for (Entry<NewMessageListener> e : mNewListeners) {
                // Listeners registered for all conversations (null id) do not count. The Long is
                // unboxed only after the null check.
                if (e.conversationId != null && e.conversationId == conversationId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands each listener the messages of its conversation (all of them for a listener without a
     * conversation) whose filter is the given type or Any.
     */
    void dispatchNewMessageListener(NewMessageListener.FilterType filterType, List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<Entry<NewMessageListener>> copy;
        synchronized (mLock) {
            // Snapshot, so a listener can register or unregister from inside its callback without
            // changing this pass.
            copy = new ArrayList<>(mNewListeners);
        }
        for (Entry<NewMessageListener> e : copy) {
            // A listener filtered on Any takes every batch; one filtered on a type other than
            // filterType is skipped.
            if (e.filterType != NewMessageListener.FilterType.Any && e.filterType != filterType) {
                continue;
            }
            // Each listener gets its own sublist, in the batch's order, with null messages
            // dropped.
            List<Message> mine = new ArrayList<>();
            for (Message m : messages) {
                if (m != null && e.wants(m.getConversationId())) {
                    mine.add(m);
                }
            }
            if (mine.isEmpty()) {
                continue;
            }
            try {
                // Read-only wrapper, so one listener cannot change what later listeners receive
                // through its own list.
                e.listener.onReceived(Collections.unmodifiableList(mine));
            } catch (Throwable t) {
                Logger.i(TAG, "new message listener failed: " + t);
            }
        }
    }

    void dispatchRecallMessageListener(Message message) {
        if (message == null) {
            return;
        }
        List<Entry<RecallMessageListener>> copy;
        synchronized (mLock) {
            copy = new ArrayList<>(mRecallListeners);
        }
        // Recall and delete dispatch have no filter. Each entry that watches this conversation, or
        // all conversations, gets the single message.
        for (Entry<RecallMessageListener> e : copy) {
            if (e.wants(message.getConversationId())) {
                try {
                    e.listener.onRecallReceived(message);
                } catch (Throwable t) {
                    Logger.i(TAG, "recall listener failed: " + t);
                }
            }
        }
    }

    void dispatchDeleteMessageListener(Message message) {
        if (message == null) {
            return;
        }
        List<Entry<DeleteMessageListener>> copy;
        synchronized (mLock) {
            copy = new ArrayList<>(mDeleteListeners);
        }
        for (Entry<DeleteMessageListener> e : copy) {
            if (e.wants(message.getConversationId())) {
                try {
                    e.listener.onDeleteReceived(message);
                } catch (Throwable t) {
                    Logger.i(TAG, "delete listener failed: " + t);
                }
            }
        }
    }

    /** Saves the batch and gives back the saved messages (with their local ids). */
    List<Message> saveMessageList(List<Message> messages) {
        SaveExecutor saver = saver();
        // Runs on the caller's thread. With no store or an empty batch it returns an empty list
        // without calling the store.
        if (saver == null || messages == null || messages.isEmpty()) {
            return new ArrayList<>();
        }
        List<Message> saved = saver.saveMessageList(messages);
        return saved == null ? new ArrayList<Message>() : saved;
    }

    @Override
    protected void saveMessage(final Message message, final QChatCallback callback) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // A missing store is treated like a failed insert (id -1).
                long id = saver == null ? -1 : saver.saveMessage(message);
                if (id < 0) {
                    CallbackUtils.onError(callback, -1, "save failed");
                } else {
                    // The local id is written into the caller's message before it is reported.
                    // Unlike sendMessage, the conversation is not updated here.
                    message.setMsgId(id);
                    CallbackUtils.onSuccess(callback, message);
                }
            }
        });
    }

    @Override
    public void deleteMessage(long userID, Conversation.ConversationType type, Message message) {
        if (message == null) {
            return;
        }
        // The row removal is only queued on the executor, while the delete listeners are called at
        // once on this thread, so they can run before the row is gone.
        deleteMessage(userID, type, message.getMsgId());
        dispatchDeleteMessageListener(message);
    }

    @Override
    protected void deleteMessage(final long targetId, final Conversation.ConversationType targetType, final long msgId) {
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // If the delete fails, the method stops here and the conversation keeps its last
                // message.
                if (saver == null || !saver.deleteMessage(msgId)) {
                    return;
                }
                // After a delete, the newest remaining message becomes the conversation's last
                // message. When no message is left, the conversation is not updated.
                Message last = saver.queryLastMsg(targetId);
                if (last != null) {
                    mQChatAgent.updateNormalConversation(last);
                }
            }
        });
    }

    @Override
    protected void destroy() {
        // Only the listeners are dropped; the store and the executor belong to the agent.
        synchronized (mLock) {
            mNewListeners.clear();
            mRecallListeners.clear();
            mDeleteListeners.clear();
        }
    }

    @Override
    public boolean testSaveMessages(List<Message> messages) {
        SaveExecutor saver = saver();
        // Runs on the caller's thread. Success is judged only by a non-null result from the store.
        return saver != null && saver.saveMessageList(messages) != null;
    }
}
