package com.qihoo.qchat.conversation;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;

public abstract class ConversationManager {

    /**
     * 将本地消息都设置为已读
     */
    public abstract void asyncSetAllMsgRead();

    /**
     * 将指定会话简短设置为已读
     *
     * @param conversationID   扩展字段
     * @param conversationType {@link Conversation.ConversationType}
     */
    public abstract void setRead(long conversationID, Conversation.ConversationType conversationType);

    /**
     * Fetches a page of conversations starting from fetchId, at most count entries, and reports
     * the result through the callback.
     */
    public abstract void asyncGetConversation(long fetchId,
                                              int count,
                                              QChatCallback callback);

    public abstract void asyncGetAllConversations(QChatCallback callback);

    /**
     * 删除一段消息
     *
     * @param rangeStart       要删除的范围起点
     * @param rangeEnd         要删除的范围终点
     * @param conversationID   扩展字段
     * @param conversationType {@link Conversation.ConversationType}
     * @param callback         回调
     */
    public abstract void deleteConversation(long rangeStart, long rangeEnd, long conversationID,
                                            Conversation.ConversationType conversationType,
                                            QChatCallback callback);


    /**
     * 删除会话
     *
     * @param conversationID   扩展字段
     * @param conversationType {@link Conversation.ConversationType}
     * @param callback         回调
     */
    public abstract void deleteConversation(long conversationID,
                                            Conversation.ConversationType conversationType,QChatCallback callback);


    /**
     * 删除会话
     *
     * @param conversationID   扩展字段
     * @param conversationType {@link Conversation.ConversationType}
     * @param toId 聊天对象
     * @param callback         回调
     */
    public abstract void deleteConversation(long conversationID,
                                            Conversation.ConversationType conversationType,long toId,
                                            QChatCallback callback);

    /**
     * 清空一个会话所有的消息
     *
     * @param conversationId 会话ID
     * @param callback       传入的回调对象
     */
    public abstract void clearConversation(long conversationId, QChatCallback callback);

    /**
     * 设置某个单聊会话是否置顶
     *
     * @param toId             单聊conversationId为toId
     * @param conversationType 会话类型
     * @param stick            0:不是置顶 1:置顶
     */
    public abstract void setStick(long toId, Conversation.ConversationType conversationType, int stick,long favTime);


    /**
     * 创建一个会话
     */
    public abstract Conversation createConversation(long id, Conversation.ChatType chatType);

    /**
     * 查询未读数量
     */
    public abstract void asyncQueryAllUnReadCount(QChatCallback callback);


    /**
     * 查询所有免打扰的未读数量
     */
    public abstract void asyncQueryDisturbUnReadCount(QChatCallback callback);

    /**
     * Listeners registered here are notified through ConversationChangedListener.onChanged with
     * the id of the conversation that changed.
     */
    public abstract void registConversationChangedListener(ConversationChangedListener listener);

    /**
     * Pass the same instance that was registered, so that it stops receiving change notifications.
     */
    public abstract void unregistConversationChangedListener(ConversationChangedListener listener);

    /**
     * Saves a group notice message as a conversation and reports the outcome through the callback.
     */
    public abstract void saveGroupNoticeConversation(final Message qchatmessage, QChatCallback callback);

    /**
     * Protected so that only the owning package or a subclass can tear down the manager and its
     * resources.
     */
    protected abstract void destroy();

}
