/*
 * Collects the results of one sync pass: changed keys, JSON for each key, child views to refresh,
 * link room information, a new root and a set of uids. putData and addKey accumulate entries, and
 * status packs the two change flags into a single code.
 */
package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.pk.bean.MultiLinkBean
import org.json.JSONObject

class DySyncChangedData {
    val changedKeys = java.util.ArrayList<String>()
    var data = JSONObject()
        private set
    var children = java.util.ArrayList<DyBaseView>()
        private set
    var multiLink: MultiLinkBean? = null
    var dataChanged: Boolean = false
        /**
         * Set to true by putData, and nothing in this class clears it again.
         */
        private set
    var layoutChanged: Boolean = false
    var stateChanged: Boolean = false

    /**
     * 1: a new layout root must be applied (layoutChanged); 2: only the bound views are refreshed
     * (stateChanged); 0: nothing to apply.
     */
    var status: Int
        get() = if (layoutChanged) 1 else if (stateChanged) 2 else 0
        set(value) {
            // Any value other than 1 or 2 clears both flags, so status = 3 reads back as 0. When
            // both flags are true, the getter returns 1.
            layoutChanged = value == 1
            stateChanged = value == 2
        }
    var isLinkRoomChanged: Boolean = false
    var isLinkRoomExist: Boolean = false
    var rootView: DyRootView? = null
    var uidSet = HashSet<String>()
    var version: Int = 0

    fun putData(key: String, data: JSONObject) {
        dataChanged = true
        // JSONObject.put replaces any earlier entry stored under the same key.
        this.data.put(key, data)
    }

    fun addKey(key: String) {
        changedKeys.add(key)
    }
}
