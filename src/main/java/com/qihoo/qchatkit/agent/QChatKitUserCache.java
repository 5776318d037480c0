/*
 * Keeps a process-wide map from user id to BizUser that other code reads through getUser. init
 * fills the map from group members without replacing entries already there. set overwrites entries
 * and removes those whose value is null.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class QChatKitUserCache {
    private static ConcurrentHashMap<Long, BizUser> mUserCache = new ConcurrentHashMap<>();

    private static BizUser genBizUser(QHGroupMember qHGroupMember) {
        if (qHGroupMember == null) {
            return null;
        }

        return qHGroupMember.copy();
    }

    static BizUser getUser(long userId) {
        return mUserCache.get(userId);
    }

    static synchronized void init(List<QHGroupMember> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (QHGroupMember qHGroupMember : list) {
            // Existing entries win here, so a user already cached, for example by set, is not
            // replaced by a copy of the group member.
            if (!mUserCache.containsKey(qHGroupMember.getUserId())) {
                mUserCache.put(qHGroupMember.getUserId(), genBizUser(qHGroupMember));
            }
        }
    }

    static synchronized void set(HashMap<Long, BizUser> hashMap) {
        if (hashMap == null || hashMap.isEmpty()) {
            return;
        }

        for(Map.Entry<Long, BizUser> item : hashMap.entrySet()) {
            long userId = item.getKey();
            BizUser bizUser = item.getValue();

            // A null value works as a delete marker; storing it is not possible because
            // ConcurrentHashMap rejects null values.
            if (bizUser == null) {
                mUserCache.remove(userId);
            } else {
                mUserCache.put(userId, bizUser);
            }
        }
    }
}
