/*
 * Implements the group manager over the agent's storage executor: most async methods check their
 * arguments, queue work on mQChatAgent.mExecutor, read or write the local store, and report
 * through CallbackUtils. Changes to group info go out to registered GroupInfoChangeListener
 * instances as a map from group id to group, where a null value marks a group whose members were
 * dropped. Notice messages go to GroupNoticeChangeListener instances. Each listener list has its
 * own lock object, and register, unregister and dispatch all hold it. A cached count of normal
 * groups is kept, and LongLinkManager.onActive is told whether it is positive each time
 * setCachedGroupCount changes it.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.group.GroupNoticeChangeListener;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class QHGroupManagerImpl extends QHGroupManager {
    // cached group count
    private int mCachedGroupCount = -1;

    /**
     * Guarded by mGroupMsgsListenerLock for every add, remove and iteration.
     */
    private List<GroupNoticeChangeListener> mGroupMsgsListeners;

    private Object mGroupMsgsListenerLock;

    /**
     * Guarded by mGroupInfoListenerLock for every add, remove and iteration.
     */
    private List<GroupInfoChangeListener> mGroupInfoListeners;

    private Object mGroupInfoListenerLock;

    /**
     * Supplies the executors, the storage executor (mSaveExecutor), the user manager and the
     * filtered-conversation set that every operation here works through.
     */
    private QChatAgent mQChatAgent;

    public QHGroupManagerImpl(QChatAgent qChatAgent) {
        super();

        this.mQChatAgent = qChatAgent;

        mGroupMsgsListenerLock = new Object();
        mGroupMsgsListeners = new ArrayList<>();

        mGroupInfoListenerLock = new Object();
        mGroupInfoListeners = new ArrayList<>();
    }


    private QHGroup createPublicGroup(String name, String[] ids, int cid) {
        return new QHGroup();
    }

    /**
     * Returns true at the first differing field, checked in this order: name (an empty old name
     * always counts as changed), status, owner, avatar (TextUtils.equals treats two nulls as
     * equal), then modified time or member version. Both groups must be non-null.
     */
    private boolean needUpdateGroup(QHGroup oldGroup, QHGroup newGroup) {

        if (TextUtils.isEmpty(oldGroup.getGroupName()) || !oldGroup.getGroupName().equals(newGroup.getGroupName())) {
            return true;
        }

        if (oldGroup.getGroupStatus() != newGroup.getGroupStatus()) {
            return true;
        }
        if (oldGroup.getOwnerId() != newGroup.getOwnerId()) {
            return true;
        }
        if (!TextUtils.equals(oldGroup.getAvatar(), newGroup.getAvatar())) {
            return true;
        }
        if (oldGroup.getLastModifiedTime() != newGroup.getLastModifiedTime() ||
                oldGroup.getMemberVersion() != newGroup.getMemberVersion()) {
            return true;
        }
        // A value of -1 means the new data leaves that field unset. The mute/top fields are
        // compared only when at least one of these three is set. Example: all three are -1 and the
        // earlier fields match, so the result is false even if getIsTop differs.
        if (-1 != newGroup.getNotDisturbOriginValue()
                || -1 != newGroup.getTopOriginValue()
                || -1L != newGroup.getTopTime()) {

            //                1,不一样，需要更新。
            if (oldGroup.getIsNotDisturb() != newGroup.getIsNotDisturb()) {
                return true;
            }

            // 2.不一样，需要更新。
            if (oldGroup.getIsTop() != newGroup.getIsTop()) {
                return true;
            }

            // 3.置顶时间不一样，需要更新。
            if (newGroup.getTopTime() != oldGroup.getTopTime()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void destroy() {
    }

    @Override
    public QHGroup createGroup(String groupName, String[] userMobiles) {
        return createPublicGroup(groupName, userMobiles, 400);
    }


    @Override
    public void asyncExitGroup(final long groupId, final QChatCallback callback) {
        // A non-positive id reports success with null and never touches the store.
        if (groupId <= 0) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The group's member rows are deleted first, and the status is set to QUITTED only
                // if that deletion succeeded, so a failure leaves the status unchanged.
                boolean success = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId);
                if (success) {
                    // manually update group status
                    success = mQChatAgent.mSaveExecutor.updateGroupStatus(groupId, QHGroup.GroupStatus.QUITTED);
                }
                // After both writes succeed, the group's conversation is filtered, its
                // user-manager cache entry is dropped, and the normal-group count is re-queried so
                // LongLinkManager hears about a change. The callback then receives the group id.
                if (success) {
                    // clear cache data
                    mQChatAgent.addFilterConversationId(groupId);
                    mQChatAgent.mUserMgr.removeGroupIdCache(groupId);

                    refreshCachedGroupCount();
                    CallbackUtils.onSuccess(callback, groupId);
                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });
    }

    @Override
    public void asyncGetAllGroup(final QChatCallback callback) {
        // Without a callback there is nobody to receive the result, so no query is queued.
        if (callback == null) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<QHGroup> list = getAllGroupBasicInfo();

                for (QHGroup group : list) {

                    // One member query per group. A null member list leaves that group's members
                    // as they were.
                    List<QHGroupMember> members = queryGroupMembers(group.getId());
                    if (members != null) {
                        group.setMembers(members);
                    }
                }

                CallbackUtils.onSuccess(callback, list);
            }
        });
    }

    @Override
    public void asyncGetAllNormalGroupCount(final QChatCallback callback) {
        // No null check on the callback. The count is still queried and cached through
        // setCachedGroupCount, which notifies LongLinkManager only when the value changes.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                int count = mQChatAgent.mSaveExecutor.queryAllNormalGroupCount();
                setCachedGroupCount(count);
                CallbackUtils.onSuccess(callback, count);
            }
        });
    }

    @Override
    public void asyncGetGroupInfo(final long groupId, final QChatCallback callback) {
        if (callback == null) {
            return;
        }
        // A non-positive id reports success with null and no lookup is done.
        if (groupId <= 0) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // getGroupInfo yields null when the group is not stored, and the callback receives
                // that null as a success.
                QHGroup group = getGroupInfo(groupId);
                CallbackUtils.onSuccess(callback, group);
            }
        });
    }

    @Override
    public void asyncGetGroupList(final List<Long> groupIds, final QChatCallback callback) {
        if (callback == null) {
            return;
        }
        // A null or empty id list reports success with null, not with an empty list.
        if (groupIds == null || groupIds.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // A null result from the query is passed to the callback unchanged. Otherwise each
                // group gets its members attached, as in asyncGetAllGroup.
                List<QHGroup> list = mQChatAgent.mSaveExecutor.queryGroupList(groupIds);
                if (list != null) {
                    for (QHGroup group : list) {

                        List<QHGroupMember> members = queryGroupMembers(group.getId());
                        if (members != null) {
                            group.setMembers(members);
                        }
                    }
                }
                CallbackUtils.onSuccess(callback, list);
            }
        });
    }

    @Override
    public void asyncGetGroupMembers(final long groupId, final QChatCallback callback) {
        if (callback == null) {
            return;
        }
        // A non-positive id reports success with null and no lookup is done.
        if (groupId <= 0) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                List<QHGroupMember> members = queryGroupMembers(groupId);
                CallbackUtils.onSuccess(callback, members);

            }
        });
    }

    @Override
    public void asyncKickAndUpdateGroup(final QHGroup group, final List<Long> kickMembers, final QChatCallback callback) {
        // Any missing or non-positive group, or a null or empty kick list, is reported as a
        // success with null, not as an error.
        if (group == null || group.getId() <= 0 || kickMembers == null || kickMembers.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long groupId = group.getId();
                // Only the listed members are deleted. Their user cache entries are then evicted,
                // and updateGroupInfo saves or updates the group and notifies the info listeners.
                boolean success = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId, kickMembers);
                if (success) {
                    mQChatAgent.mUserMgr.removeUserCache(kickMembers);
                    QHGroup updated = updateGroupInfo(group);
                    // The "db delete failed" error also covers the case where the deletion worked
                    // but updateGroupInfo returned null.
                    success = updated != null;
                }

                if (success) {
                    CallbackUtils.onSuccess(callback, groupId);
                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });

    }

    @Override
    public void asyncKickGroup(final long groupId, final List<Long> kickMembers, final QChatCallback callback) {
        // Same checks as asyncKickAndUpdateGroup, but the group row is not updated and no info
        // listener is notified.
        if (groupId <= 0 || kickMembers == null || kickMembers.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                boolean success = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId, kickMembers);
                if (success) {
                    mQChatAgent.mUserMgr.removeUserCache(kickMembers);
                    CallbackUtils.onSuccess(callback, groupId);

                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });
    }

    @Override
    public void asyncMergeGroupInfos(final long lastQueryTime, final List<QHGroup> groups, final QChatCallback callback) {
        if (groups == null || groups.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                TimerUtils.start("asyncMergeGroupInfos_queryAllGroups");

                // The full local group list is the baseline for sorting server groups into new,
                // changed and unchanged.
                List<QHGroup> localGroups = mQChatAgent.mSaveExecutor.queryAllGroups();

                TimerUtils.stop();


                // With nothing stored locally, every server group is saved and reported as
                // changed.
                if (localGroups == null || localGroups.isEmpty()) {

                    TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");

                    mQChatAgent.mSaveExecutor.saveGroupInfos(groups);

                    TimerUtils.stop();

                    onSuccess(groups);
                    return;
                }

                // List.contains below is a linear scan, so splitting the local groups costs local
                // count times server count comparisons.
                List<Long> serverGroups = new ArrayList<Long>(groups.size());
                for (QHGroup group : groups) {
                    serverGroups.add(group.getId());
                }

                List<Long> deleteGroups = new ArrayList<Long>();


                HashMap<Long, QHGroup> localGroupMaps = new HashMap<>();
                // Local groups the server returned go into localGroupMaps for comparison. Local
                // groups it omitted are collected for member deletion only if their status is
                // NORMAL. Omitted groups in any other status are left as they are.
                for (QHGroup group : localGroups) {
                    if (serverGroups.contains(group.getId())) {
                        localGroupMaps.put(group.getId(), group);
                    } else {
                        // 本地有、服务器没有返回且状态为normal的群，删除其成员
                        if (QHGroup.GroupStatus.NORMAL == group.getGroupStatus()) {
                            deleteGroups.add(group.getId());
                        }
                    }
                }

                if (!deleteGroups.isEmpty()) {
                    TimerUtils.start("asyncMergeGroupInfos_deleteGroupInfos");

                    mQChatAgent.mSaveExecutor.deleteGroupMembers(deleteGroups);

                    // Each id is mapped to null, which is how listeners learn that a group's
                    // members were removed. All such ids go out in one dispatch.
                    HashMap<Long, QHGroup> deleteMaps = new HashMap<>();
                    for (Long deleteGroupId : deleteGroups) {
                        deleteMaps.put(deleteGroupId, null);
                    }
                    dispatchGroupInfoChangeListener(deleteMaps);
                    TimerUtils.stop();
                }

                // None of the server groups is stored locally, so every server group is saved as
                // new.
                if (localGroupMaps.isEmpty()) {

                    TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");

                    mQChatAgent.mSaveExecutor.saveGroupInfos(groups);

                    TimerUtils.stop();

                    onSuccess(groups);
                } else {
                    // 服务器返回的群可能是更新的，有些本地已经保存过了

                    // 更新的群信息

                    TimerUtils.start("asyncMergeGroupInfos_update&saveGroupInfos");

                    List<QHGroup> newGroups = new ArrayList<>();
                    // Example: local groups 1 (version 1), 2 (version 1) and 3 (NORMAL); server
                    // sends 1 (version 1), 2 (version 2) and 4. Group 3 was collected for deletion
                    // above. Group 2 is updated and dispatched here. Group 1 is left alone. Group
                    // 4 is saved, and the callback receives only [4].
                    for (QHGroup group : groups) {
                        QHGroup localGroup = localGroupMaps.get(group.getId());
                        if (localGroup == null) {
                            newGroups.add(group);
                        } else if ((localGroup.getMemberVersion() != group.getMemberVersion())
                                || (localGroup.getLastModifiedTime() != group.getLastModifiedTime())) {
                            TimerUtils.start("asyncMergeGroupInfos_updateGroupInfo");

                            mQChatAgent.mSaveExecutor.updateGroupInfo(group);
                            // Changed groups are dispatched one at a time here, while new groups
                            // are dispatched together in onSuccess.
                            dispatchGroupInfoChangeListener(group.getId(), group);

                            TimerUtils.stop();
                        }
                    }

                    if (!newGroups.isEmpty()) {
                        TimerUtils.start("asyncMergeGroupInfos_saveGroupInfos");

                        mQChatAgent.mSaveExecutor.saveGroupInfos(newGroups);

                        TimerUtils.stop();
                    }

                    TimerUtils.stop();

                    // Only the newly saved groups reach the callback. Updated groups were already
                    // sent to the listeners above, and unchanged ones are not reported at all.
                    onSuccess(newGroups);
                }
            }

            // Sends the given groups to the info listeners in one map, then passes the same list
            // to the callback. Its parameter hides the outer groups argument.
            private void onSuccess(List<QHGroup> groups) {

                HashMap<Long, QHGroup> groupMaps = new HashMap<>();
                for (QHGroup group : groups) {
                    groupMaps.put(group.getId(), group);
                }
                dispatchGroupInfoChangeListener(groupMaps);

                CallbackUtils.onSuccess(callback, groups);
            }
        });
    }

    @Override
    public void asyncSaveGroupInfos(final List<QHGroup> groups, final QChatCallback callback) {
        if (groups == null || groups.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // All groups are saved in one call, but the listeners are then notified once per
                // group, unlike the single batched map in asyncMergeGroupInfos.
                mQChatAgent.mSaveExecutor.saveGroupInfos(groups);

                for (QHGroup group : groups) {
                    dispatchGroupInfoChangeListener(group.getId(), group);
                }

                CallbackUtils.onSuccess(callback, null);
            }
        });
    }

    @Override
    public void asyncSaveGroupMembers(final List<QHGroupMember> members, final QChatCallback callback) {
        if (members == null || members.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                mQChatAgent.mSaveExecutor.saveGroupMembers(members);
                CallbackUtils.onSuccess(callback, null);
            }
        });
    }

    @Override
    public void asyncUpdateGroupInfo(final QHGroup group, final QChatCallback callback) {
        // Unlike the other methods, a null argument here is reported as an error (-99999) instead
        // of a success with null.
        if (group == null) {
            CallbackUtils.onError(callback, -99999, "params is invalid");
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result means the store rejected the update. An unchanged group comes back
                // as the stored copy and still counts as a success.
                QHGroup result = updateGroupInfo(group);
                if (result == null) {
                    CallbackUtils.onError(callback, -1, "update failed");
                } else {
                    CallbackUtils.onSuccess(callback, result);
                }
            }
        });
    }

    @Override
    public void asyncUpdateGroupMember(final QHGroupMember groupMember, final QChatCallback callback) {
        if (groupMember == null) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long groupId = groupMember.getGroupId();
                long userId = groupMember.getUserId();
                // The stored row is read before it is deleted so that its other fields survive the
                // rewrite.
                QHGroupMember oldMember = mQChatAgent.mSaveExecutor.queryGroupMember(groupId, userId);

                // Only the role and active mark from the argument are copied onto the old row, and
                // the row is saved back. If no old row existed, nothing is saved and the callback
                // receives a null success.
                boolean success = mQChatAgent.mSaveExecutor.deleteGroupMember(groupId, userId);

                if (success) {
                    if (oldMember != null) {

                        oldMember.setRole(groupMember.getRole());
                        oldMember.setActiveMark(groupMember.getActiveMark());

                        mQChatAgent.mSaveExecutor.saveGroupMember(oldMember);
                    }
                    CallbackUtils.onSuccess(callback, oldMember);
                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });
    }

    @Override
    public void asyncUpdateGroupMembers(final List<QHGroupMember> members, final QChatCallback callback) {
        if (members == null || members.isEmpty()) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The group id comes from the first member only. All current members of that group
                // are deleted, then the whole list is saved, so it should hold that group's
                // complete member set.
                long groupId = members.get(0).getGroupId();

                boolean success = mQChatAgent.mSaveExecutor.deleteGroupMembers(groupId);

                if (success) {
                    mQChatAgent.mSaveExecutor.saveGroupMembers(members);
                    CallbackUtils.onSuccess(callback, members);
                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });
    }

    @Override
    public void asyncCreateSelfGroupIfNotExist(final QHGroup tmpSelfGroup, final QChatCallback callback) {
        // A null group returns without calling the callback.
        if (tmpSelfGroup == null) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.i("QChatAgent", "asyncCreateSelfGroupIfNotExist");
                // The stored row is never overwritten: the temporary group is saved only when no
                // group with its id exists yet.
                QHGroup group = mQChatAgent.mSaveExecutor.queryGroup(tmpSelfGroup.getId());
                Logger.i("QChatAgent", "asyncCreateSelfGroupIfNotExist saved group :" + group);
                if (group == null) {
                    mQChatAgent.mSaveExecutor.saveGroupInfo(tmpSelfGroup);
                }
                // Called directly rather than through CallbackUtils, so this method needs a
                // non-null callback.
                callback.onSuccess(null);
            }
        });
    }

    private List<QHGroupMember> queryGroupMembers(long groupId) {
        return mQChatAgent.mSaveExecutor.queryGroupMembers(groupId);
    }

    private void refreshCachedGroupCount() {
        int count = mQChatAgent.mSaveExecutor.queryAllNormalGroupCount();
        setCachedGroupCount(count);
    }

    /**
     * LongLinkManager is called only when the value changes. Example: -1 to 0 calls
     * onActive(false); 0 to 0 makes no call; 0 to 3 calls onActive(true); 3 to 5 calls
     * onActive(true) again.
     */
    private void setCachedGroupCount(int count) {

        if (mCachedGroupCount == count) {
            return;
        }
        mCachedGroupCount = count;

        LongLinkManager.onActive(mCachedGroupCount > 0);
    }

    @Override
    public List<QHGroup> getAllGroupBasicInfo() {
        return mQChatAgent.mSaveExecutor.queryAllGroups();
    }


    @Override
    public int getAllGroupCachedCount() {

        return mCachedGroupCount;
    }

    /**
     * Runs the query on the caller's thread and writes the cache directly, bypassing
     * setCachedGroupCount. LongLinkManager is not notified, and a later set with the same value
     * will not notify it either.
     */
    int getAllNormalGroupCount() {

        mCachedGroupCount = mQChatAgent.mSaveExecutor.queryAllNormalGroupCount();
        return mCachedGroupCount;
    }

    /**
     * Runs synchronously on the calling thread. Returns null if the group is not stored; otherwise
     * it attaches the stored members when the member query returns a non-null list.
     */
    public QHGroup getGroupInfo(long groupId) {

        QHGroup group = mQChatAgent.mSaveExecutor.queryGroup(groupId);

        if (group == null) {
            return null;
        }

        List<QHGroupMember> list = queryGroupMembers(groupId);
        if (list != null) {
            group.setMembers(list);
        }

        return group;
    }

    @Override
    public HashMap<String, Integer> getMemberCount(List<Long> groupIds) {
        return mQChatAgent.mSaveExecutor.queryGroupMemberCount(groupIds);
    }

    @Override
    public void registGroupInfoChangeListener(GroupInfoChangeListener listener) {
        synchronized (mGroupInfoListenerLock) {
            // Duplicates, as judged by equals, are ignored, so a listener is called at most once
            // per dispatch. A null listener can be added, and dispatch skips it.
            if (mGroupInfoListeners.contains(listener)) {
                return;
            }
            mGroupInfoListeners.add(listener);
        }
    }

    @Override
    public void registGroupNoticeChangeListener(GroupNoticeChangeListener listener) {
        synchronized (mGroupMsgsListenerLock) {

            if (mGroupMsgsListeners.contains(listener)) {
                return;
            }
            mGroupMsgsListeners.add(listener);
        }
    }


    @Override
    public void unregistGroupInfoChangeListener(GroupInfoChangeListener listener) {
        synchronized (mGroupInfoListenerLock) {
            // Removing a listener that is not registered does nothing.
            if (!mGroupInfoListeners.contains(listener)) {
                return;
            }
            mGroupInfoListeners.remove(listener);
        }
    }

    @Override
    public void unregistGroupNoticeChangeListener(GroupNoticeChangeListener listener) {
        synchronized (mGroupMsgsListenerLock) {

            if (!mGroupMsgsListeners.contains(listener)) {
                return;
            }
            mGroupMsgsListeners.remove(listener);
        }
    }

    /**
     * Four outcomes. A group not yet stored is inserted, the count is refreshed, it is dispatched
     * and returned. A group needUpdateGroup finds unchanged returns the stored copy, with no write
     * and no dispatch. A failed update returns null. Otherwise the re-read stored row is returned.
     */
    QHGroup updateGroupInfo(QHGroup group) {
        if (group == null) {
            return null;
        }
        long groupId = group.getId();
        QHGroup oldGroupInfo = mQChatAgent.mSaveExecutor.queryGroup(groupId);

        if (oldGroupInfo == null) {
            mQChatAgent.mSaveExecutor.saveGroupInfo(group);
            refreshCachedGroupCount();
            dispatchGroupInfoChangeListener(groupId, group);
            return group;
        }


        // 2.无需更新
        if (!needUpdateGroup(oldGroupInfo, group)) {
            return oldGroupInfo;
        }


        boolean success = mQChatAgent.mSaveExecutor.updateGroupInfo(group);
        if (!success) {
            return null;
        }

        // The group is re-read after the write so that the filter decision and the listeners see
        // what the store now holds.
        QHGroup updated = mQChatAgent.mSaveExecutor.queryGroup(groupId);

        // A non-NORMAL status hides the group's conversation. NORMAL means the user is still in
        // the group, so the conversation is shown again.
        if (QHGroup.GroupStatus.NORMAL != updated.getGroupStatus()) {
            mQChatAgent.addFilterConversationId(groupId);
        } else {
            //状态为normal，说明还在群里
            mQChatAgent.removeFileterConversationId(groupId);
        }

        dispatchGroupInfoChangeListener(groupId, updated);

        return updated;
    }

    /**
     * Listeners run on the dispatching thread while the lock is held, so register and unregister
     * calls block until dispatch finishes. A Throwable from one listener is swallowed, and the
     * listeners after it in the list are not called for this change.
     */
    void dispatchGroupInfoChangeListener(HashMap<Long, QHGroup> groups) {
        try {
            synchronized (mGroupInfoListenerLock) {
                for (GroupInfoChangeListener listener : mGroupInfoListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onChange(groups);
                }
            }
        } catch (Throwable throwable) {
        }
    }


    /**
     * Wraps a single group in a one-entry map so that single and batched changes reach listeners
     * the same way.
     */
    void dispatchGroupInfoChangeListener(Long groupId, QHGroup group) {
        HashMap<Long, QHGroup> tmp = new HashMap<>();
        tmp.put(groupId, group);
        dispatchGroupInfoChangeListener(tmp);
    }


    void dispatchGroupNoticeChangeListener(Message message) {
        try {
            // A body that is not a NoticeMessageBody throws ClassCastException, which the catch
            // swallows. A null action means no listener is called.
            NoticeMessageBody bodyEntity = (NoticeMessageBody) message.getBody();
            QHGroup.Action action = bodyEntity.getAction();
            if (action == null) {
                return;
            }
            synchronized (mGroupMsgsListenerLock) {
                for (GroupNoticeChangeListener listener : mGroupMsgsListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onChange(action, message);
                }
            }
        } catch (Throwable throwable) {
        }
    }

}
