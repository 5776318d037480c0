/*
 * Declares what a chat back end must provide: sending, saving, updating and deleting messages, and
 * querying them by page, time range or id. It also covers per-user registration of new-message,
 * recall and delete listeners. Most operations report through QChatCallback, while
 * queryUnSendMessage and queryMessage return their results directly.
 */
package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

public abstract class ChatManager {

    public abstract void sendMessage(Message message, QChatCallback callback);

    /**
     * Overload without a callback, for callers that need no completion result.
     */
    public abstract void updateMessage(final Message message);

    public abstract void updateMessage(final Message message, final QChatCallback callback);

    /**
     * 分页查询消息
     *
     * @param userId  当前用户ID
     * @param msgId   消息ID
     * @param maxSize 最大条数
     * @param result  查询结果
     */
    public abstract void asyncQueryMessageList(long userId, long msgId, int maxSize, QChatCallback result);

    /**
     * 查询指定时间区间的所有用户消息。
     *
     * @param userId    当前用户ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param result    查询结果
     */
    public abstract void asyncQueryRangeMessages(long userId, long startTime, long endTime, QChatCallback result);

    /**
     * 获取发送中的消息，用于重新启动发送服务时的继续发送。
     * 该接口用于异步重试消息使用
     *
     * @param userId   当前用户ID
     * @param maxCount 发送中最大的条数
     */
    public abstract List<Message> queryUnSendMessage(long userId, int maxCount);

    // 异步更新最后消息时间
    public abstract void asyncUpdateLastMessageTime();

    /**
     * Synchronous lookup of one message for the given user.
     */
    public abstract Message queryMessage(long userId, long messageId);

    /**
     * 1.注册新消息监听器
     *
     * @param filterType  过滤类型
     * @param newListener 监听器
     */
    public abstract void registNewMessageListener(Long userId, NewMessageListener.FilterType filterType, NewMessageListener newListener);

    /**
     * 2.反注册消息监听器
     */
    public abstract void unregistNewMessageListener(Long userId, NewMessageListener.FilterType filterType, NewMessageListener oldListener);

    /**
     * Recall listeners are registered per user id, like the other listener kinds.
     */
    public abstract void registRecallMessageListener(Long userId, RecallMessageListener listener);

    public abstract void unregistRecallMessageListener(Long userId, RecallMessageListener listener);

    /**
     * 4.删除消息监听器
     */
    public abstract void registDeleteMessageListener(Long userId, DeleteMessageListener listener);

    public abstract void unregistDeleteMessageListener(Long userId, DeleteMessageListener listener);

    // 存储发送消息
    protected abstract void saveMessage(final Message message, final QChatCallback callback);

    /**
     * 根据Message的消息id和条件删除指定的消息
     */
    public abstract void deleteMessage(final long userID, final Conversation.ConversationType type, final Message message);

    /**
     * Protected overload that deletes by conversation target and message id instead of a Message
     * object.
     */
    protected abstract void deleteMessage(final long targetId, final Conversation.ConversationType targetType, final long msgId);

    /**
     * Protected, so only subclasses and code in this package can tear the manager down.
     */
    protected abstract void destroy();

    /**
     * Returns whether the given list was stored.
     */
    public abstract boolean testSaveMessages(List<Message> messages);
}
