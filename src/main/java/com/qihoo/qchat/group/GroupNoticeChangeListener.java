/*
 * Callback that receives a group action together with its related message.
 */
package com.qihoo.qchat.group;

import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;

public interface GroupNoticeChangeListener {
    public void onChange(QHGroup.Action action, Message msg);
}
