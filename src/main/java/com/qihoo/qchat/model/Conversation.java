package com.qihoo.qchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the conversation list: the party it is with, its counts, draft, last message and
 * list flags (top, stick, do-not-disturb), plus the messages loaded for it so far.
 */
public class Conversation {

    /** Kind of party: a one-to-one chat or a group. */
    public enum ChatType {
        Single(1), Group(2);

        private final int value;

        ChatType(int value) {
            this.value = value;
        }

        /** An unknown value falls back to Single. */
        public static ChatType setValue(int value) {
            for (ChatType c : values()) {
                if (c.value == value) {
                    return c;
                }
            }
            return Single;
        }

        public int getValue() {
            return value;
        }
    }

    /** Normal conversations hold chat messages; GroupNotice holds the group notices. */
    public enum ConversationType {
        Normal(0), GroupNotice(1);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        /** An unknown value falls back to Normal. */
        public static ConversationType setValue(int value) {
            for (ConversationType c : values()) {
                if (c.value == value) {
                    return c;
                }
            }
            return Normal;
        }

        public int getValue() {
            return value;
        }
    }

    private final long conversationId;
    private final ChatType chatType;
    private ConversationType conversationType = ConversationType.Normal;
    private int unreadMessageCount;
    private int atMeCount;
    private String draft;
    private long orderTime;
    private Message lastMessage;
    private boolean top;
    private boolean notDisturb;
    private boolean stick;
    private long stickTime;
    /** The group's sign (its short motto) as the message list last fetched it. */
    private String groupSign;
    private QHGroup.GroupStatus groupStatus = QHGroup.GroupStatus.DEFAULT;
    private final List<Message> messages = new ArrayList<Message>();

    public Conversation(long conversationId, ChatType chatType) {
        this.conversationId = conversationId;
        this.chatType = chatType == null ? ChatType.Single : chatType;
    }

    public long getConversationId() {
        return conversationId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType == null ? ConversationType.Normal : conversationType;
    }

    /** Number of messages loaded into this object. */
    public synchronized int getMsgCount() {
        return messages.size();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public void setAtMeCount(int atMeCount) {
        this.atMeCount = atMeCount;
    }

    /** Opened by the user: nothing in it counts as unread any more. */
    public void setRead() {
        unreadMessageCount = 0;
        atMeCount = 0;
    }

    public String getGroupSign() {
        return groupSign;
    }

    public void setGroupSign(String groupSign) {
        this.groupSign = groupSign;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isNotDisturb() {
        return notDisturb;
    }

    public void setIsNotDisturb(boolean notDisturb) {
        this.notDisturb = notDisturb;
    }

    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public long getStickTime() {
        return stickTime;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    public QHGroup.GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(QHGroup.GroupStatus groupStatus) {
        this.groupStatus = groupStatus;
    }

    public synchronized void addMessage(Message message) {
        if (message != null) {
            messages.add(message);
        }
    }

    public synchronized void addMessages(List<Message> list) {
        if (list != null) {
            for (Message m : list) {
                addMessage(m);
            }
        }
    }

    /** Copies the loaded messages into the given list, so the caller's list is its own. */
    public synchronized void copyMsgList(List<Message> out) {
        if (out != null) {
            out.addAll(messages);
        }
    }
}
