package com.qihoo.qchatkit.utils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.QHGroup;

/**
 * Builds the receiver of a message sent to a group chat.
 */
public class ContactUtils {
    /** The group as a message receiver: its id, and its name when the group is known here. */
    public static Contact getContactByGroupId(long groupId) {
        Contact contact = new Contact();
        contact.setId(groupId);
        QHGroup group = QChatAgent.getInstance().getGroupInfo(groupId);
        if (group != null) {
            contact.setNickname(group.getGroupName());
        }
        return contact;
    }
}
