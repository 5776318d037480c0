/*
 * Carries one chat event's fields and recycles instances through a synchronized pool of at most
 * five. Callers take an instance from obtain, fill the public fields and hand it back with
 * recycle, which clears every field before releasing it so the next caller starts blank.
 */
package com.bralefen.push.bean;

import androidx.core.util.Pools;

import com.bralefen.utils.LivingLog;

public class ChatEventMessage {

    private static final Pools.SynchronizedPool<ChatEventMessage> pool = new Pools.SynchronizedPool<>(5);

    private ChatEventMessage() {
    }

    /**
     * Falls back to a new instance when the pool is empty.
     */
    public static ChatEventMessage obtain() {
        ChatEventMessage message = pool.acquire();
        if (message == null) {
            message = new ChatEventMessage();
        }
        return message;
    }

    public void recycle() {
        action = 0;
        roomId = null;
        sendUserId = null;
        totalNum = 0;
        errno = 0;
        errmsg = null;
        content = null;
        recordId = 0;
        createTime = 0;
        // Release throws if this instance is already in the pool, so a second recycle is caught
        // and printed; when five are already held, release returns false and the instance is
        // dropped.
        try {
            pool.release(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int action = 0;
    public String roomId;
    public String sendUserId;
    public int totalNum;
    public int errno;
    public String errmsg;
    public Object content;
    public long recordId;
    public long createTime;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LivingLog.logDebug("ChatEventMessage", "ChatEventMessage gc ");
    }

    @Override
    public String toString() {
        return "ChatEventMessage{" +
                "action=" + action +
                ", roomId='" + roomId + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", totalNum=" + totalNum +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", content=" + content +
                ", _id=" + recordId +
                ", createtime=" + createTime +
                '}';
    }
}
