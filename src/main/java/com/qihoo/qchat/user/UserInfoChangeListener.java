/*
 * Callback that receives the changed users as a map keyed by user ID.
 */
package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;

import java.util.HashMap;

public interface UserInfoChangeListener {
    public void onChange(HashMap<Long, BizUser> users);
}
