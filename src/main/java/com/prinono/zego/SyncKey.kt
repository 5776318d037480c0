/*
 * Holds one polled key's name, bound server id, last accepted version and exists flag, and writes
 * the name, version and id into the sync request body; exists is not sent.
 */
package com.prinono.zego

import org.json.JSONException
import org.json.JSONObject

/**
 * version and exists are mutable and are part of equals and hashCode, so equality and hash change
 * when MultiSyncPull updates them in place.
 */
class SyncKey(val keyName: String, val syncId: String, var version: Long, var exists: Boolean) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = org.json.JSONObject()
        json.put("key", keyName)
        json.put("v", version)
        json.put("id", syncId)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncKey) return false
        return keyName == other.keyName &&
                syncId == other.syncId &&
                version == other.version &&
                exists == other.exists
    }

    override fun hashCode(): Int {
        var result = keyName.hashCode()
        result = 31 * result + syncId.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + if (exists) 1 else 0
        return result
    }

    override fun toString(): String = "SyncKey(key=$keyName, id=$syncId, v=$version, exist=$exists)"
}
