/*
 * Maintains the local conversation list: reading, writing, marking read, sticking and deleting
 * conversation rows, applying unread and @-me changes for normal conversations, and storing group
 * notices. Every store access goes through saver(), which reads the agent's current store. A
 * missing store becomes an error callback, a zero count, an empty list, null or a silent return.
 * Asynchronous work is posted through run() to the same executor the chat manager uses, while
 * createConversation, updateNormalConversation and getLimitList run on the caller's thread.
 * Changes that succeed end in dispatchConversationChangedListener, which calls a snapshot of the
 * listeners taken under mListenerLock.
 */
package com.qihoo.qchat.agent;

import android.content.ContentValues;

import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ConversationUpdateInfo;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.saver.db.sqlcipher.ConversationTableHelper;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation manager over the agent's local store: the conversation rows are read and written
 * through mQChatAgent.mSaveExecutor, asynchronous calls run on mQChatAgent.mExecutor and report
 * through CallbackUtils, and every change is announced to the registered listeners.
 */
class ConversationManagerImpl extends ConversationManager {
    private static final String TAG = "ConversationManager";

    /**
     * Supplies the executor and the current store; it is read on every call because the store can
     * be null.
     */
    private final QChatAgent mQChatAgent;
    /**
     * Guards mListeners only; the store calls are not made under it.
     */
    private final Object mListenerLock = new Object();
    private final List<ConversationChangedListener> mListeners = new ArrayList<>();

    public ConversationManagerImpl(QChatAgent agent) {
        mQChatAgent = agent;
    }

    private SaveExecutor saver() {
        return mQChatAgent.mSaveExecutor;
    }

    /**
     * Every asynchronous task of this class goes to mQChatAgent.mExecutor, which the chat
     * manager's tasks use as well.
     */
    private void run(Runnable runnable) {
        mQChatAgent.mExecutor.execute(runnable);
    }

    @Override
    public void asyncSetAllMsgRead() {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                if (saver == null) {
                    return;
                }
                // Messages are marked read first, then the conversation counts. The null id then
                // tells listeners that the whole list changed.
                saver.setMessageAllRead();
                saver.setAllConversationRead();
                dispatchConversationChangedListener(null);
            }
        });
    }

    @Override
    public void setRead(final long conversationID, final Conversation.ConversationType conversationType) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                if (saver == null) {
                    return;
                }
                // Marks the stored messages read before zeroing the row's unread and @-me counts.
                // The current time in seconds is recorded as the sight time.
                saver.updateMessageReadType(conversationID, Message.ReadType.READ);
                ContentValues cv = new ContentValues();
                cv.put(ConversationTableHelper.FEILD_UNREAD_COUNT, 0);
                cv.put(ConversationTableHelper.FEILD_AT_COUNT, 0);
                cv.put(ConversationTableHelper.FEILD_SIGHT_TIME, CommonUtils.currentSecond());
                saver.updateConversation(conversationID, conversationType, cv);
                dispatchConversationChangedListener(conversationID);
            }
        });
    }

    /**
     * Loads the conversation row fetchId with its newest messages (at most count, oldest first).
     * Reports -1 when the conversation is not stored.
     */
    @Override
    public void asyncGetConversation(final long fetchId, final int count, final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // A missing store and a missing row both report -1.
                Conversation conversation = saver == null ? null : saver.queryConversation(fetchId);
                if (conversation == null) {
                    CallbackUtils.onError(callback, -1, "conversation not found");
                    return;
                }
                // Fetches the newest page (msgId 0) of at most count messages, in the store's
                // newest-first order.
                List<Message> messages = saver.queryMessagesByConversationId(fetchId, 0, count);
                // A fresh Conversation is filled field by field from the stored row. Only the
                // messages fetched above are added to it.
                Conversation result = new Conversation(conversation.getConversationId(), conversation.getChatType());
                result.setConversationType(conversation.getConversationType());
                result.setUnreadMessageCount(conversation.getUnreadMessageCount());
                result.setAtMeCount(conversation.getAtMeCount());
                result.setDraft(conversation.getDraft());
                result.setOrderTime(conversation.getOrderTime());
                result.setLastMessage(conversation.getLastMessage());
                result.setTop(conversation.isTop());
                result.setIsNotDisturb(conversation.isNotDisturb());
                result.setStick(conversation.isStick());
                result.setStickTime(conversation.getStickTime());
                result.setGroupStatus(conversation.getGroupStatus());
                if (messages != null) {
                    // Walking backwards turns newest-first into oldest-first: [m5, m4, m3] is
                    // added as m3, m4, m5.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        result.addMessage(messages.get(i));
                    }
                }
                CallbackUtils.onSuccess(callback, result);
            }
        });
    }

    @Override
    public void asyncGetAllConversations(final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                List<Conversation> list = saver == null ? null : saver.queryAllConversation();
                // Gives an empty list, never null, when there is no store or the store returns
                // null.
                CallbackUtils.onSuccess(callback, list == null ? new ArrayList<Conversation>() : list);
            }
        });
    }

    /**
     * Deletes, in conversation conversationId, the server messages up to msgSvrId and the own
     * messages sent up to createTime, then the conversation row.
     */
    @Override
    public void deleteConversation(final long conversationId, final long createTime, final long msgSvrId,
                                   final Conversation.ConversationType conversationType, final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // The store does the limited delete. On success, listeners are told before the
                // callback, which receives the conversation id.
                if (saver != null && saver.deleteConversation(conversationId, msgSvrId, createTime, conversationType)) {
                    dispatchConversationChangedListener(conversationId);
                    CallbackUtils.onSuccess(callback, conversationId);
                } else {
                    CallbackUtils.onError(callback, -1, "delete failed");
                }
            }
        });
    }

    @Override
    public void deleteConversation(final long conversationID, final Conversation.ConversationType conversationType,
                                   final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // Deletes the whole conversation, reporting in the same order as above: listeners
                // first, then the callback.
                if (saver != null && saver.deleteConversation(conversationID, conversationType)) {
                    dispatchConversationChangedListener(conversationID);
                    CallbackUtils.onSuccess(callback, conversationID);
                } else {
                    CallbackUtils.onError(callback, -1, "delete failed");
                }
            }
        });
    }

    /**
     * Deletes the messages older than limitTime; the conversation row goes only when nothing newer
     * is left.
     */
    @Override
    public void deleteConversation(final long conversationID, final Conversation.ConversationType conversationType,
                                   final long limitTime, final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // The store decides whether the row survives. Success is reported the same way
                // either way.
                if (saver != null && saver.deleteConversation(conversationID, conversationType, limitTime)) {
                    dispatchConversationChangedListener(conversationID);
                    CallbackUtils.onSuccess(callback, conversationID);
                } else {
                    CallbackUtils.onError(callback, -1, "delete failed");
                }
            }
        });
    }

    /**
     * Removes every message of the conversation and empties its counts and last message, keeping
     * the row.
     */
    @Override
    public void clearConversation(final long conversationId, final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // The messages must be removed before the row is changed. If that fails, the
                // counts stay as they were.
                if (saver == null || !saver.deleteMessageByConversationId(conversationId)) {
                    CallbackUtils.onError(callback, -1, "clear failed");
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put(ConversationTableHelper.FEILD_UNREAD_COUNT, 0);
                cv.put(ConversationTableHelper.FEILD_AT_COUNT, 0);
                // Message count and last-message text are cleared along with the unread and @-me
                // counts. This write uses the overload that takes no conversation type.
                cv.put(ConversationTableHelper.FEILD_MSG_COUNT, 0);
                cv.put(ConversationTableHelper.FEILD_LAST_MSG_CONTENT, "");
                saver.updateConversation(conversationId, cv);
                dispatchConversationChangedListener(conversationId);
                CallbackUtils.onSuccess(callback, conversationId);
            }
        });
    }

    @Override
    public void setStick(final long toId, final Conversation.ConversationType conversationType, final int stick,
                         final long favTime) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                if (saver == null) {
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put(ConversationTableHelper.FEILD_STICK, stick);
                // Only stick == 1 keeps favTime. For example, setStick(7, Normal, 1, 500) stores
                // 500, while setStick(7, Normal, 0, 500) or any other stick value stores 0.
                cv.put(ConversationTableHelper.FEILD_STICK_TIME, stick == 1 ? favTime : 0);
                saver.updateConversation(toId, conversationType, cv);
                dispatchConversationChangedListener(toId);
            }
        });
    }

    /**
     * Returns the stored conversation, or stores a new empty one for the party.
     */
    @Override
    public Conversation createConversation(long id, Conversation.ChatType chatType) {
        // Runs on the caller's thread. The lookup is by id alone, so a stored row is returned as
        // it is whatever chatType is passed.
        SaveExecutor saver = saver();
        Conversation conversation = saver == null ? null : saver.queryConversation(id);
        if (conversation != null) {
            return conversation;
        }
        conversation = new Conversation(id, chatType);
        // Without a store the new conversation is returned unsaved. The result of saveConversation
        // is not checked.
        if (saver != null) {
            saver.saveConversation(conversation);
        }
        return conversation;
    }

    @Override
    public void asyncQueryAllUnReadCount(final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                // Without a store the count is 0 rather than an error; the disturb query below
                // does the same.
                CallbackUtils.onSuccess(callback, saver == null ? 0 : saver.queryAllConversationUnReadCount());
            }
        });
    }

    @Override
    public void asyncQueryDisturbUnReadCount(final QChatCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                CallbackUtils.onSuccess(callback, saver == null ? 0 : saver.queryDisturbConversationUnReadCount());
            }
        });
    }

    @Override
    public void registConversationChangedListener(ConversationChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListenerLock) {
            // The equality check keeps a listener from being called twice for one change.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    @Override
    public void unregistConversationChangedListener(ConversationChangedListener listener) {
        synchronized (mListenerLock) {
            // Removing a listener that was never added leaves the list unchanged.
            mListeners.remove(listener);
        }
    }

    /**
     * Stores the notice as the last message of the group's notice conversation, counting it unread
     * when it is.
     */
    @Override
    public void saveGroupNoticeConversation(final Message qchatmessage, final QChatCallback callback) {
        // Checked before anything is queued, so a null message fails at once on the caller's
        // thread.
        if (qchatmessage == null) {
            CallbackUtils.onError(callback, -1, "message is null");
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                SaveExecutor saver = saver();
                if (saver == null) {
                    CallbackUtils.onError(callback, -1, "not login");
                    return;
                }
                long id = qchatmessage.getConversationId();
                // A read notice adds 0 and an unread one adds 1.
                int unread = MessageUtils.isUnreadMsg(qchatmessage) ? 1 : 0;
                // Looked up with the GroupNotice type, so this row is kept apart from the group's
                // Normal row with the same id.
                Conversation stored = saver.queryConversation(id, Conversation.ConversationType.GroupNotice);
                boolean ok;
                if (stored == null) {
                    Conversation conversation = new Conversation(id, Conversation.ChatType.Group);
                    conversation.setConversationType(Conversation.ConversationType.GroupNotice);
                    conversation.setLastMessage(qchatmessage);
                    conversation.setUnreadMessageCount(unread);
                    // A returned row id of 0 or more counts as success.
                    ok = saver.saveConversation(conversation) >= 0;
                } else {
                    // An existing row gets the last-message columns and the new unread total; for
                    // example, stored 3 plus an unread notice gives 4.
                    ContentValues cv = lastMessageValues(qchatmessage);
                    cv.put(ConversationTableHelper.FEILD_UNREAD_COUNT, stored.getUnreadMessageCount() + unread);
                    ok = saver.updateConversation(id, Conversation.ConversationType.GroupNotice, cv);
                }
                // Unlike the other changes, no listener is told here.
                if (ok) {
                    CallbackUtils.onSuccess(callback, qchatmessage);
                } else {
                    CallbackUtils.onError(callback, -1, "save failed");
                }
            }
        });
    }

    /**
     * Applies the changes of one batch to the normal conversation row: a new row is made for a
     * conversation that is not stored yet (only when there is a last message), and the counts
     * never go below zero. Listeners hear of the change.
     */
    void updateNormalConversation(ConversationUpdateInfo info) {
        SaveExecutor saver = saver();
        if (info == null || saver == null) {
            return;
        }
        long id = info.getConversationId();
        Message last = info.getLastMsg();
        // Only the Normal row is read, so group notice rows for the same id are left alone.
        Conversation stored = saver.queryConversation(id, Conversation.ConversationType.Normal);
        if (stored == null) {
            if (last == null) {
                return;
            }
            // A Chat message makes a Single conversation; any other chat type makes a Group one.
            Conversation conversation = new Conversation(id,
                    last.getChatType() == Message.ChatType.Chat ? Conversation.ChatType.Single : Conversation.ChatType.Group);
            conversation.setLastMessage(last);
            // A new row starts at 0 when its delta is negative, e.g. a delta of -2 gives 0 and a
            // delta of 3 gives 3.
            conversation.setUnreadMessageCount(Math.max(0, info.getUnreadDelta()));
            conversation.setAtMeCount(Math.max(0, info.getAtMeDelta()));
            saver.saveConversation(conversation);
        } else {
            // With no last message only the counts change, and the last-message columns keep their
            // stored values.
            ContentValues cv = last == null ? new ContentValues() : lastMessageValues(last);
            // Clamped at zero: stored 2 with delta -5 stores 0, and stored 2 with delta 3 stores
            // 5.
            cv.put(ConversationTableHelper.FEILD_UNREAD_COUNT, Math.max(0, stored.getUnreadMessageCount() + info.getUnreadDelta()));
            cv.put(ConversationTableHelper.FEILD_AT_COUNT, Math.max(0, stored.getAtMeCount() + info.getAtMeDelta()));
            saver.updateConversation(id, Conversation.ConversationType.Normal, cv);
        }
        dispatchConversationChangedListener(id);
    }

    /**
     * Builds the column values for a last message. They hold whether this side sent it (1 or 0),
     * its time and its brief text. The type and status are added only when set, so a null type or
     * status leaves those columns as stored.
     */
    private static ContentValues lastMessageValues(Message message) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationTableHelper.FEILD_LAST_MSG_IS_SEND, CommonUtils.bool2int(message.getDirect() == Message.Direct.SEND));
        cv.put(ConversationTableHelper.FEILD_LAST_MSG_TIME, message.getMsgTime());
        cv.put(ConversationTableHelper.FEILD_LAST_MSG_CONTENT, MessageUtils.getLastMsgBrief(message));
        if (message.getType() != null) {
            cv.put(ConversationTableHelper.FEILD_LAST_MSG_TYPE, message.getType().getValue());
        }
        if (message.getStatus() != null) {
            cv.put(ConversationTableHelper.FEILD_LAST_MSG_STATUS, message.getStatus().getValue());
        }
        return cv;
    }

    /**
     * Runs on the caller's thread and returns null, not an empty list, when there is no store.
     */
    List<HistoryQHGroup> getLimitList(int limit) {
        SaveExecutor saver = saver();
        return saver == null ? null : saver.queryLimitConversation(limit);
    }

    /**
     * Tells every listener; a null id means the whole list changed. A failing listener does not
     * stop the others.
     */
    void dispatchConversationChangedListener(Long conversationId) {
        // Snapshot taken under the lock, so listeners run outside it and can register or
        // unregister while they are being called.
        List<ConversationChangedListener> copy;
        synchronized (mListenerLock) {
            copy = new ArrayList<>(mListeners);
        }
        for (ConversationChangedListener listener : copy) {
            try {
                listener.onChanged(conversationId);
            } catch (Throwable t) {
                Logger.i(TAG, "listener failed: " + t);
            }
        }
    }

    @Override
    protected void destroy() {
        // Only the listeners are dropped; the stored conversations and the store itself are left
        // alone.
        synchronized (mListenerLock) {
            mListeners.clear();
        }
    }
}
