package com.qihoo.qchatkit.utils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.agent.QChatKitAgent;

/**
 * Builds the receiver of a message sent to a group chat, and names the chat's users.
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

    /** The user's nickname as the chat knows it; "" for a user it does not know. */
    public static String getDisplayName(long uid) {
        BizUser user = QChatKitAgent.getBizUser(uid);
        return user == null || user.getNickname() == null ? "" : user.getNickname();
    }
}
