package com.prinono.zego

/**
 * One key the room polls for: its name, the id it is bound to (the live or room id), the last
 * version seen and whether the server said the value exists.
 */
class SyncKey(val key: String, val syncId: String, var version: Long, var exists: Boolean)
