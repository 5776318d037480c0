/*
 * Abstract contract for user-info work: fetching, updating and deleting user records by ID, each
 * reporting through a QChatCallback. It also covers registering and unregistering change
 * listeners, and gives subclasses a protected destroy hook.
 */
package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

public abstract class UserManager {
    public abstract void deleteUserInfos(List<Long> userIDs, QChatCallback callback);

    protected abstract void destroy();

    public abstract void getUserInfoList(List<Long> userIDs, QChatCallback callback);

    public abstract void registerUserInfoChangeListener(UserInfoChangeListener listener);

    public abstract void unregisterUserInfoChangeListener(UserInfoChangeListener listener);

    public abstract void updateUserInfos(List<BizUser> userInfo, QChatCallback callback);
}
