package com.prinono.zego

import com.engine.utils.JSONUtils
import org.json.JSONObject

/**
 * A changed value of a sync key: the key it came under, its data object and the bean parsed
 * from it for the keys that have one.
 */
class SyncValue(private val syncKey: SyncKey, val data: JSONObject, val value: Any?) {

    /** Name of the key, e.g. "link_pk". */
    val key: String
        get() = syncKey.keyName

    /** Id the key is bound to (live id or room id). */
    val id: String
        get() = syncKey.syncId

    val json: JSONObject
        get() = data

    val jsonObject: JSONObject
        get() = data

    val liveId: String
        get() = syncKey.syncId

    /** Role named in a room user's data. */
    val role: String
        get() = data.optString("role")

    fun exists(): Boolean = syncKey.exists

    /** True when the value belongs to the given live or room id. */
    fun matches(id: String?): Boolean = id != null && id == syncKey.syncId

    fun matchesLiveId(liveId: String?): Boolean = matches(liveId)

    /** The server says it exists and it carries data. */
    fun hasValue(): Boolean = syncKey.exists && data.length() > 0

    fun <T> parse(cls: Class<T>): T? = JSONUtils.fromJson(cls, data.toString())

    fun <T> getBean(cls: Class<T>): T? = parse(cls)

    fun <T> toBean(cls: Class<T>): T? = parse(cls)
}
