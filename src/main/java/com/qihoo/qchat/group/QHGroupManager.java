/*
 * Declares the group service contract: creating groups, reading group lists, info, members and
 * counts, kicking and exiting, saving, updating and merging group data, and registering listeners
 * for info and notice changes. Apart from listener registration and destroy, each method either
 * returns a value directly (createGroup, getAllGroupCachedCount, getAllGroupBasicInfo,
 * getMemberCount) or reports its result through a QChatCallback. Each listener type has a matching
 * register and unregister pair.
 */
package com.qihoo.qchat.group;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.List;

public abstract class QHGroupManager {

    /**
     * 创建群
     *
     * @param selfNick 自己的群昵称
     * @param members  群成员
     */
    public abstract QHGroup createGroup(String selfNick, String[] members);


    /**
     * 异步获取群列表，缓存优先
     */
    public abstract void asyncGetGroupList(List<Long> groupIds, QChatCallback callback);

    /**
     * 获取本地所有群列表，回调在异步线程
     */
    public abstract void asyncGetAllGroup(QChatCallback callback);


    /**
     * 从群成员列表中踢出某个用户
     */
    public abstract void asyncKickGroup(long groupId, List<Long> userIds, QChatCallback callback);

    /**
     * 在会话列表中退出群
     */
    public abstract void asyncExitGroup(long groupId, QChatCallback callback);


    /**
     * 获取群成员列表
     */
    public abstract void asyncGetGroupMembers(long groupId, QChatCallback callback);

    public abstract void asyncSaveGroupMembers(List<QHGroupMember> members, QChatCallback callback);

    /**
     * 保存群资料列表
     */
    public abstract void asyncSaveGroupInfos(List<QHGroup> groupInfos, QChatCallback callback);


    /**
     * 异步更新群资料信息，异步
     */
    public abstract void asyncUpdateGroupInfo(QHGroup group, QChatCallback callback);

    public abstract void asyncUpdateGroupMember(QHGroupMember member, QChatCallback callback);

    public abstract void asyncUpdateGroupMembers(List<QHGroupMember> member, QChatCallback callback);

    public abstract void registGroupInfoChangeListener(GroupInfoChangeListener listener);

    public abstract void unregistGroupInfoChangeListener(GroupInfoChangeListener listener);

    /**
     * The group object is passed in whole, and the result comes back only through the callback.
     */
    public abstract void asyncCreateSelfGroupIfNotExist(QHGroup group, QChatCallback callback);

    /**
     * Takes both the group to update and the ids to kick, so one call carries both steps.
     */
    public abstract void asyncKickAndUpdateGroup(QHGroup group, List<Long> kickIds, QChatCallback callback);

    /**
     * 缓存中的群个数
     */
    public abstract int getAllGroupCachedCount();

    /**
     * 可以查看所有群个数
     */
    public abstract void asyncGetAllNormalGroupCount(QChatCallback callback);

    /**
     * 获取群基本信息
     */
    public abstract void asyncGetGroupInfo(long groupId, QChatCallback callback);


    /**
     * Takes a version number alongside the list of groups to merge.
     */
    public abstract void asyncMergeGroupInfos(long appkeyVersion,
                                              List<QHGroup> list,
                                              QChatCallback callback);

    public abstract void registGroupNoticeChangeListener(GroupNoticeChangeListener listener);

    public abstract void unregistGroupNoticeChangeListener(GroupNoticeChangeListener listener);


    public abstract List<QHGroup> getAllGroupBasicInfo();
    /**
     * Returns counts keyed by String, although the ids passed in are Long.
     */
    public abstract HashMap<String, Integer> getMemberCount(List<Long> ids);


    /**
     * Protected, so only subclasses or same-package code can tear the manager down.
     */
    protected abstract void destroy();

}
