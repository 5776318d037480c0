/*
 * Holds a timestamp with a map of SyncValue entries by key; getValue, get and getSyncValue all
 * return null when a key is absent or maps to null.
 */
package com.prinono.zego

data class MultiSyncData(private val time: Long, private val values: Map<String, SyncValue?>) {
    fun getValue(key: String): SyncValue? {
        return values[key]
    }

    operator fun get(key: String): SyncValue? = getValue(key)

    fun getSyncValue(key: String): SyncValue? = getValue(key)

    fun getTime(): Long {
        return time
    }

    fun getValues(): Map<String, SyncValue?> {
        return values
    }
}
