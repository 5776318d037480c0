/*
 * Keeps process-wide static caches: a map from user ID to BizUser, plus per-group lookups of a
 * role integer and an active-mark object keyed by group ID. init fills the user map from group
 * members and leaves entries already present untouched. set overwrites entries and removes those
 * whose new value is null. Access to the user map is serialized by locking on the map itself,
 * while the two per-group arrays are read and written without a lock.
 */
package com.qihoo.qchat.user;

import android.annotation.SuppressLint;
import android.util.LongSparseArray;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCache {
    @SuppressLint("UseSparseArrays")
    private static HashMap<Long, BizUser> mUserCache = new HashMap<>();
    private static final LongSparseArray<Integer> mSelfRoleCache = new LongSparseArray<>();
    private static final LongSparseArray<QHGroupMemberActiveMark> mSelfActiveMarkCache = new LongSparseArray<>();

    /**
     * Returns null for a null member, otherwise whatever the member's copy() gives, which init
     * stores as the cached value.
     */
    private static BizUser genBizUser(QHGroupMember user) {
        if (user != null) {
            return user.copy();
        }
        return null;
    }

    public static QHGroupMemberActiveMark getActiveMark(long groupId) {
        return mSelfActiveMarkCache.get(groupId);
    }

    public static int getRole(long groupId) {
        // Groups with no stored role yield 0.
        return mSelfRoleCache.get(groupId, 0);
    }

    public static BizUser getUser(long uid) {
        synchronized (mUserCache) {
            return mUserCache.get(uid);
        }
    }

    public static synchronized void init(List<QHGroupMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        synchronized (mUserCache) {
            for (QHGroupMember item : members) {
                // Existing entries win: a member already cached, for example by an earlier set
                // call, is not replaced.
                if (mUserCache.containsKey(item.getUserId())) {
                    continue;
                }

                mUserCache.put(item.getUserId(), genBizUser(item));
            }
        }
    }

    public static void set(HashMap<Long, BizUser> caches) {
        if (caches == null || caches.isEmpty()) {
            return;
        }

        synchronized (mUserCache) {
            for (Map.Entry<Long, BizUser> entry : caches.entrySet()) {
                long uid = entry.getKey();
                BizUser user = entry.getValue();
                // A null value acts as a delete, so one map can both update some users and evict
                // others.
                if (user == null) {
                    mUserCache.remove(uid);
                    continue;
                }

                mUserCache.put(uid, user);
            }
        }
    }

    public static void setActiveMark(long groupId, QHGroupMemberActiveMark mark) {
        mSelfActiveMarkCache.put(groupId, mark);
    }

    public static void setRole(long groupId, int role) {
        mSelfRoleCache.put(groupId, role);
    }
}
