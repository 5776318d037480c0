/*
 * A process-wide store, one list per group id, that one screen fills with putMembers and another
 * reads with getMembers. Both methods are synchronized and copy the list, so callers never share
 * the stored list. A missing group or a null list reads back as an empty list.
 */
package com.qihoo.qchatkit.activity;

import com.qihoo.qchat.model.QHGroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The members the group settings hand to the all-members page, by group, as they were loaded. */
public final class GroupMemberContainer {
    public static final GroupMemberContainer INSTANCE = new GroupMemberContainer();

    private final Map<Long, List<QHGroupMember>> members = new HashMap<>();

    private GroupMemberContainer() {
    }

    public synchronized void putMembers(long groupId, List<QHGroupMember> list) {
        members.put(groupId, list == null ? new ArrayList<QHGroupMember>() : new ArrayList<>(list));
    }

    public synchronized List<QHGroupMember> getMembers(long groupId) {
        List<QHGroupMember> list = members.get(groupId);
        return list == null ? new ArrayList<QHGroupMember>() : new ArrayList<>(list);
    }
}
