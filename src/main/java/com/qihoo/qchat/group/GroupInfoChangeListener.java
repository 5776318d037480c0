/*
 * Callback that receives a map of groups keyed by Long id when group info changes.
 */
package com.qihoo.qchat.group;

import com.qihoo.qchat.model.QHGroup;

import java.util.HashMap;

public interface GroupInfoChangeListener {
    public void onChange(HashMap<Long, QHGroup> groups);
}
