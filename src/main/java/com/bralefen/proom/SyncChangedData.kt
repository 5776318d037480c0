/*
 * Collects one batch of room changes. putChangedData stores JSON by key and marks the batch dirty,
 * while addChangedKey only records names and leaves isDirty unchanged; duplicate names are kept.
 */
package com.bralefen.proom

import org.json.JSONObject

class SyncChangedData {

    private var q_version: Int = 0

    private val changedData: JSONObject = JSONObject()
    private var modify = false

    private val changedKeys = ArrayList<String>()


    /***
     * Add or update room info
     */
    fun putChangedData(key: String, value: JSONObject) {
        modify = true
        changedData.put(key, value)
    }

    fun addChangedKey(key: String) {
        changedKeys.add(key)
    }

    fun getChangedData(): JSONObject {
        return changedData
    }

    fun isDirty(): Boolean {
        return modify
    }

    fun getChangedKeys(): ArrayList<String> {
        return changedKeys
    }

    fun getVersion() = q_version

    fun setVersion(version: Int) {
        this.q_version = version
    }

    /**
     * Checks only the key list, so a "p_user" entry stored through putChangedData alone does not
     * count.
     */
    fun hasUserChanged() = changedKeys.contains("p_user")
}
