/*
 * Keeps user profiles in step across three places: the in-memory UserCache, the store reached
 * through the agent's mSaveExecutor, and the registered change listeners. Public calls run their
 * work on the agent's mExecutor and report the result through QChatCallback. Each path that
 * changes data writes the store first. It then puts a map of user id to profile (null for a
 * removed or failed entry) into UserCache and hands the same map to dispatchUserInfoChange. Reads
 * check the cache before the store, so the cache must be refreshed after store writes for later
 * reads to see them.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserInfoChangeListener;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class UserManagerImpl extends UserManager {

    /**
     * Supplies both executors: mExecutor runs background work and mSaveExecutor does persistence.
     */
    private QChatAgent mQChatAgent;

    /**
     * Guards every read and write of mUserInfoListeners, so registration and dispatch on different
     * threads cannot interleave.
     */
    private Object mUserInfoListenerLock;
    private List<UserInfoChangeListener> mUserInfoListeners = null;

    public UserManagerImpl(QChatAgent agent) {

        mQChatAgent = agent;

        mUserInfoListenerLock = new Object();
        mUserInfoListeners = new ArrayList<>();
    }

    /**
     * For a known user, returns the existing copy with the new values merged in. Nickname and
     * avatar are always overwritten; pinyin, modified time and ext info are taken only when set
     * (non-empty, above 0, non-null). For an unknown user, the input itself is saved and returned.
     * A failed store update yields null, which updateBizUser puts into the cache as-is.
     */
    private BizUser doUpdateBizUser(BizUser user) {
        BizUser dbUser = doQueryBizUser(user.getId());
        if (dbUser != null) {
            if (mQChatAgent.mSaveExecutor.updateBizUser(user)) {
                // The copy changes only after the store accepts the update, so the in-memory
                // object never runs ahead of the store.
                dbUser.setNickname(user.getNickname());
                dbUser.setAvatarUrl(user.getAvatar());
                if (!TextUtils.isEmpty(user.getNicknamePY()))
                    dbUser.setNicknamePY(user.getNicknamePY());
                if (!TextUtils.isEmpty(user.getNicknamePYFull()))
                    dbUser.setNicknamePYFull(user.getNicknamePYFull());
                if (user.getLastModifiedTime() > 0)
                    dbUser.setLastModifiedTime(user.getLastModifiedTime());
                if (user.getUserExtInfo() != null)
                    dbUser.setUserExtInfo(user.getUserExtInfo());

                return dbUser;
            } else {
                return null;
            }
        } else {
            // The result of saveBizUser is not checked; the input is returned either way.
            mQChatAgent.mSaveExecutor.saveBizUser(user);
            return user;
        }
    }

    /**
     * 将更新的user中与已存在的user数据一样的用户数据排除掉；
     */
    private List<BizUser> filterChangedBizUsers(Collection<BizUser> users) {
        // Never returns null: null or empty input gives an empty list, and null elements are
        // skipped.
        List<BizUser> results = new ArrayList<>();
        if (users != null && !users.isEmpty()) {
            for (BizUser user : users) {
                if (user == null) {
                    continue;
                }
                BizUser lastUser = UserCache.getUser(user.getUserId());
                if (GlobalConfig.isDebug && lastUser != null) {
                    Logger.i("QChatAgent", "filterChangedBizUsers cachedUser hash:" + lastUser.getHash() + ",user hash:" + user.getHash());
                }
                // Only users whose compare with the cached copy (which may be null) returns false
                // are kept, so unchanged profiles cause no store write and no listener event.
                if (!user.compare(lastUser)) {
                    results.add(user);
                }
            }
        }

        return results;
    }

    boolean clearUser() {
        // Returns false when the agent or its save executor is missing, otherwise the store's
        // result; the cache is not touched.
        if (mQChatAgent != null && mQChatAgent.mSaveExecutor != null) {
            return mQChatAgent.mSaveExecutor.clearBizUser();
        } else {
            return false;
        }
    }

    @Override
    public void deleteUserInfos(final List<Long> userIds, final QChatCallback callback) {
        // Empty input succeeds at once with a null result and schedules no work.
        if (userIds == null || userIds.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);

            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (mQChatAgent.mSaveExecutor.deleteBizUsers(userIds)) {
                    // Each deleted id maps to null, so the cache and the listeners get the id with
                    // no profile; for example, ids [7, 9] give {7=null, 9=null}.
                    HashMap<Long, BizUser> cacheMap = new HashMap<>();
                    for (Long userId : userIds) {
                        cacheMap.put(userId, null);
                    }
                    UserCache.set(cacheMap);
                    dispatchUserInfoChange(cacheMap);
                    CallbackUtils.onSuccess(callback, userIds);
                } else {
                    // On failure neither the cache nor the listeners are updated.
                    CallbackUtils.onError(callback, -1, "delete failed");
                }
            }
        });
    }

    @Override
    protected void destroy() {
    }

    /**
     * Listeners run synchronously while the lock is held, so register and unregister calls from
     * other threads wait until dispatch ends. A throwing listener is logged and skipped, and later
     * listeners still receive the map. A null or empty map notifies no one.
     */
    void dispatchUserInfoChange(HashMap<Long, BizUser> user) {
        if (user == null || user.isEmpty()) {
            return;
        }
        synchronized (mUserInfoListenerLock) {
            for (UserInfoChangeListener listener : mUserInfoListeners) {
                if (listener != null) {
                    try {
                        listener.onChange(user);
                    } catch (Throwable t) {
                        Logger.i("QChatAgent", "dispatchUserInfoChange listener error:" + t);
                    }
                }
            }
        }
    }

    /**
     * A cache hit returns the cached object itself. A miss reads the store but does not put the
     * result into the cache.
     */
    public BizUser doQueryBizUser(Long userId) {
        BizUser user = UserCache.getUser(userId);
        if (user != null) {
            return user;
        }

        return mQChatAgent.mSaveExecutor.queryBizUser(userId);
    }

    public List<BizUser> doQueryBizUsers(List<Long> userIds) {
        // Returns an empty list instead of null when persistence is unavailable, so
        // getUserInfoList can iterate the result without a null check.
        if (mQChatAgent == null || mQChatAgent.mSaveExecutor == null) {
            return new ArrayList<>();
        }

        return mQChatAgent.mSaveExecutor.queryBizUsers(userIds);
    }

    @Override
    public void getUserInfoList(final List<Long> userIds, final QChatCallback callback) {
        if (userIds == null || userIds.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);

            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                //筛选出没有存储在内存中的用户，然后从数据库中查询。
                List<BizUser> users = new ArrayList<>();
                List<Long> ids = new ArrayList<>();
                for (Long id : userIds) {
                    BizUser user = UserCache.getUser(id);
                    if (user != null) {
                        users.add(user);
                    } else {
                        ids.add(id);
                    }
                }
                // When every id is cached, the answer comes without a store query. For ids [1, 2,
                // 3] with 1 and 3 cached, ids becomes [2] and the result is [u1, u3, u2]: cached
                // users first, not in input order.
                if (ids.isEmpty()) {
                    CallbackUtils.onSuccess(callback, users);

                    return;
                }

                List<BizUser> queryUsers = doQueryBizUsers(ids);
                HashMap<Long, BizUser> cacheMap = new HashMap<>();
                for (BizUser user : queryUsers) {
                    cacheMap.put(user.getUserId(), user);
                    users.add(user);
                }
                // Only users loaded from the store are written to the cache and dispatched; ids
                // the store lacks are just absent from the result.
                if (!cacheMap.isEmpty()) {
                    UserCache.set(cacheMap);
                    dispatchUserInfoChange(cacheMap);
                }

                CallbackUtils.onSuccess(callback, users);
            }
        });
    }

    @Override
    public void registerUserInfoChangeListener(UserInfoChangeListener listener) {
        synchronized (mUserInfoListenerLock) {
            // A repeated registration is ignored, so a listener gets each change once.
            if (mUserInfoListeners.contains(listener)) {
                return;
            }
            mUserInfoListeners.add(listener);
        }
    }

    @Override
    public void unregisterUserInfoChangeListener(UserInfoChangeListener listener) {
        synchronized (mUserInfoListenerLock) {
            if (!mUserInfoListeners.contains(listener)) {
                return;
            }
            mUserInfoListeners.remove(listener);
        }
    }

    void removeGroupIdCache(Long groupId) {
    }

    void removeUserCache(List<Long> userIds) {
    }

    // 排除未变化的用户，其余用户在数据库中更新（不存在则新增），然后刷新缓存并通知监听器。
    void updateBizUser(Collection<Long> userIds, Collection<BizUser> bizUsers) {
        // Returns early unless both collections are non-empty.
        if (userIds == null || userIds.isEmpty() || bizUsers == null || bizUsers.isEmpty()) {
            return;
        }

        List<BizUser> changedUsers = filterChangedBizUsers(bizUsers);
        if (changedUsers.isEmpty()) {
            return;
        }
        // The timer wraps only the store writes, cache update and dispatch; the early returns
        // above never start it.
        TimerUtils.start("updateContacts->updateBizUser size:" + changedUsers.size());
        HashMap<Long, BizUser> cacheMap = new HashMap<>();
        for (BizUser user : changedUsers) {
            if (user != null) {
                BizUser dbUser = doUpdateBizUser(user);
                // Keyed by getId, and the value is null when doUpdateBizUser's store update
                // failed.
                cacheMap.put(user.getId(), dbUser);
            }
        }
        if (!cacheMap.isEmpty()) {
            UserCache.set(cacheMap);
            dispatchUserInfoChange(cacheMap);
        }
        TimerUtils.stop();
    }

    @Override
    public void updateUserInfos(final List<BizUser> users, final QChatCallback callback) {
        // Empty input succeeds at once with a null result.
        if (users == null || users.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);

            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HashMap<Long, BizUser> cacheMap = new HashMap<>();
                List<BizUser> saveUsers = new ArrayList<>();
                for (BizUser user : users) {
                    if (user == null) {
                        continue;
                    }
                    Long userId = user.getUserId();
                    BizUser dbUser = doQueryBizUser(userId);
                    if (dbUser == null) {
                        saveUsers.add(user);
                        cacheMap.put(userId, user);
                    } else {
                        // An unchanged user gets neither a store write nor an entry in the map.
                        if (!user.compare(dbUser)) {
                            if (mQChatAgent.mSaveExecutor.updateBizUser(user)) {
                                cacheMap.put(userId, user);
                            } else {
                                // A failed update maps the id to null in the cache and the
                                // listener event.
                                cacheMap.put(userId, null);
                            }
                        }
                    }
                }

                // New users are saved in one batch after the loop; this runs even when saveUsers
                // is empty.
                mQChatAgent.mSaveExecutor.saveBizUsers(saveUsers);
                // The cache is set even when the map is empty; dispatchUserInfoChange skips empty
                // maps.
                UserCache.set(cacheMap);
                dispatchUserInfoChange(cacheMap);
                // Reports the input list and always signals success, even when some updates
                // failed.
                CallbackUtils.onSuccess(callback, users);
            }
        });
    }
}
