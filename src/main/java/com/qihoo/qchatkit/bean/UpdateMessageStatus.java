/*
 * Carries a message send id. The no-argument constructor leaves it at -1.
 */
package com.qihoo.qchatkit.bean;

public class UpdateMessageStatus {

    // 消息的发送id（sendID），默认为-1
    public long id = -1;

    public UpdateMessageStatus() {
    }

    public UpdateMessageStatus(long sendId) {
        id = sendId;
    }
}
