/*
 * Process-wide cache of groups keyed by group id, filled by set and read by isCached and getGroup.
 * getGroup also refreshes cached members whose user data has changed in UserCache, writing the
 * replacements into the cached group's own member list.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.user.UserCache;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class QChatKitGroupCache {

    private static ConcurrentHashMap<Long, QHGroup> mGroupCache = new ConcurrentHashMap<>();

    static synchronized boolean isCached(long groupId) {
        return mGroupCache.get(groupId) != null;
    }

    static    QHGroup getGroup(long groupId) {
        QHGroup group = mGroupCache.get(groupId);
        List<QHGroupMember> members = null;
        // A missing group returns null, and a group without a member list is returned unchanged.
        if (group == null || (members = group.getMembers()) == null) {
            return group;
        }
        for (int i = 0, size = members.size(); i < size; i++) {
            QHGroupMember member = members.get(i);
            if (member == null) {
                continue;
            }
            long qId = member.getUserId();
            BizUser user = UserCache.getUser(qId);
            // A member is rebuilt from the cached user when the hashes differ, keeping its group
            // id and join time; members not found in UserCache are left as they are.
            if (user != null && !member.getUserHash().equals(user.getHash())) {
                QHGroupMember groupMember = new QHGroupMember(user,member.getGroupId(),
                        member.getJoinTime());
                members.set(i, groupMember);
            }
        }
        return group;
    }

    static synchronized void set(List<QHGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (QHGroup group : groups) {
            if (group == null) {
                continue;
            }
            mGroupCache.put(group.getId(), group);
        }
    }

    static synchronized   void set(QHGroup group) {
        if (group == null) {
            return;
        }
        mGroupCache.put(group.getId(), group);
    }

    static synchronized void delete(long groupId) {
        // Ids of zero or below are ignored.
        if (groupId <= 0) {
            return;
        }
        if (mGroupCache.containsKey(groupId)) {
            mGroupCache.remove(groupId);
        }
    }
}
