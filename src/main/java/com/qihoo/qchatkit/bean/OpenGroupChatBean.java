/*
 * Wraps one group id set at construction. The field stays public and mutable.
 */
package com.qihoo.qchatkit.bean;

public class OpenGroupChatBean {

    public long groupId;

    public OpenGroupChatBean(long groupId) {
        this.groupId = groupId;
    }
}
