package com.prinono.zego

import org.json.JSONObject

/**
 * One key the room polls for: its name, the id it is bound to (the live or room id), the last
 * version seen and whether the server said the value exists.
 */
class SyncKey(val key: String, val syncId: String, var version: Long, var exists: Boolean) {

    /** The key as sent in a sync request: name, bound id and last version, under the names the reply uses. */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("key", key)
        json.put("id", syncId)
        json.put("v", version)
        return json
    }
}
