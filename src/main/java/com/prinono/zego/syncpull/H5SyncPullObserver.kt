/*
 * Tracks which sync keys a web page asks for and which ids those keys are bound to, and pushes
 * key-to-id bindings to the MultiSyncPull singleton. registerSyncKeys receives keys grouped by id
 * field and records them per field. Keys whose field already has an id are sent to MultiSyncPull
 * at once. The link room, game room and sync id setters later rebind their field's recorded keys
 * to the new id, so they only find keys once registerSyncKeys has run. getSyncData reads the
 * cached values of requested keys, and onSyncValues copies room ids out of incoming live_link and
 * live_game values.
 */
package com.prinono.zego.syncpull

import android.text.TextUtils
import android.util.Log
import com.bralefen.utils.LivingLog
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.SyncValue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class H5SyncPullObserver : SyncPullObserver {

    private val TAG = "H5SyncPullObserver"
    private var linkRoomId: String? = null
    private var gameRoomId: String? = null
    private var syncId: String? = null
    private var liveId: String? = null
    private var authorId: String? = null
    /**
     * Latest id per field name; it is only read by the log line in onSyncValues.
     */
    private val syncIdMap = ConcurrentHashMap<String, String>()
    /**
     * Every non-empty key seen by getSyncData or registerSyncKeys; it only grows and is only
     * logged.
     */
    private val syncKeys = CopyOnWriteArraySet<String>()
    /**
     * Keys last registered for each id field. Each registerSyncKeys call replaces all five sets,
     * using an empty set when an array is missing.
     */
    private val keysByField = ConcurrentHashMap<String, HashSet<String>>()

    @Throws(JSONException::class)
    fun getSyncData(data: JSONObject?): JSONObject? {
        data ?: return null
        // Returns null when there is no data or no syncKeys array. Otherwise the result holds only
        // the keys that have a cached value with data. For example, keys ["a", "", "b"] where only
        // b has a value give {b: ...}.
        val jsonArray = data.optJSONArray("syncKeys") ?: return null
        LivingLog.logInfo(TAG, "getSyncData = $data")
        val retData = JSONObject()

        for (i in 0 until jsonArray.length()) {
            val tempKey = jsonArray.optString(i)
            if (TextUtils.isEmpty(tempKey)) {
                continue
            }
            // The key is remembered even when it has no value yet.
            syncKeys.add(tempKey)
            val item = MultiSyncPull.getInstance().getSyncValue(tempKey) ?: continue
            val jsonObject = item.data ?: continue
            retData.put(tempKey, jsonObject)
        }
        return retData
    }

    override fun onSyncValues(valueMap: HashMap<String, SyncValue>) {
        for ((key, value) in valueMap) {
            when (key) {
                "live_link" -> {
                    // optString gives "" for a missing field, never null, so this always runs and
                    // a missing id overwrites the previous one with "". No keys are rebound here,
                    // unlike in the setters.
                    val linkRoomId = value.data.optString("link_room_id")
                    linkRoomId?.let {
                        this.linkRoomId = it
                        this.syncIdMap.put("link_room_id", linkRoomId)
                    }
                }
                "live_game" -> {
                    val gameRoomId = value.data.optString("game_room_id")
                    gameRoomId?.let {
                        this.gameRoomId = it
                        this.syncIdMap.put("game_room_id", gameRoomId)
                    }
                }
                else -> {
                }
            }
        }
        Log.d(TAG, "push H5 syncpull syncid = " + this.syncIdMap.toString())
        Log.d(TAG, "push H5 syncpull synckey = " + this.syncKeys.toString())
    }

    fun registerSyncKeys(syncKeys: JSONObject?) {
        syncKeys?.let {
            val newKeys = HashMap<String, String>()
            this.keysByField["liveid"] = collectKeys(syncKeys.optJSONArray("liveid"), this.liveId, newKeys)

            this.keysByField["authorid"] = collectKeys(syncKeys.optJSONArray("authorid"), this.authorId, newKeys)

            this.keysByField["link_room_id"] = collectKeys(syncKeys.optJSONArray("link_room_id"), this.linkRoomId, newKeys)

            this.keysByField["game_room_id"] = collectKeys(syncKeys.optJSONArray("game_room_id"), this.gameRoomId, newKeys)

            this.keysByField["sync_id"] = collectKeys(syncKeys.optJSONArray("sync_id"), this.syncId, newKeys)
            // Only keys whose field already had an id are sent. For example, with linkRoomId "r1",
            // link_room_id keys [k1, k2] and no other ids, MultiSyncPull receives {k1: r1, k2:
            // r1}.
            if (newKeys.size > 0) {
                MultiSyncPull.getInstance().updateSyncKeys(newKeys)
            }
        }
    }

    // 收集同步key，房间id非空时同时记录key到房间id的映射
    private fun collectKeys(keysArray: JSONArray?, roomId: String?, newKeys: HashMap<String, String>): HashSet<String> {
        val out = HashSet<String>()
        if (keysArray == null) {
            return out
        }
        // Without an id, keys are recorded but not bound, so a later setter must bind them. The
        // null check below only narrows the type, because a non-empty id is never null.
        if (TextUtils.isEmpty(roomId)) {
            for (i in 0 until keysArray.length()) {
                val key = keysArray.optString(i)
                if (!TextUtils.isEmpty(key)) {
                    this.syncKeys.add(key)
                    out.add(key)
                }
            }
        } else if (roomId != null) {
            for (i in 0 until keysArray.length()) {
                val key = keysArray.optString(i)
                if (!TextUtils.isEmpty(key)) {
                    this.syncKeys.add(key)
                    out.add(key)
                    newKeys[key] = roomId
                }
            }
        }
        return out
    }

    fun setLinkRoomId(linkRoomId: String?) {
        this.linkRoomId = linkRoomId
        // A null id is stored as "" in syncIdMap, and then no rebinding happens.
        this.syncIdMap["link_room_id"] = this.linkRoomId ?: ""

        this.linkRoomId?.let {

            // This return leaves the whole method, because let is inline, so an id set before
            // registerSyncKeys binds nothing until registration.
            val fieldKeys = this.keysByField["link_room_id"] ?: return
            val newKeys = HashMap<String, String>()
            for (key in fieldKeys) {
                newKeys[key] = it
            }
            MultiSyncPull.getInstance().updateSyncKeys(newKeys)

        }

    }

    fun setGameRoomId(gameRoomId: String?) {
        this.gameRoomId = gameRoomId
        this.syncIdMap["game_room_id"] = this.gameRoomId ?: ""

        this.gameRoomId?.let {

            // Like setLinkRoomId, this does nothing further until registerSyncKeys has recorded
            // game_room_id keys.
            val fieldKeys = this.keysByField["game_room_id"] ?: return
            val newKeys = HashMap<String, String>()
            for (key in fieldKeys) {
                newKeys[key] = it
            }
            MultiSyncPull.getInstance().updateSyncKeys(newKeys)

        }
    }

    /** The id the multi-link's sync keys are bound to; keys the page registered under "sync_id" follow it. */
    fun setSyncId(syncId: String?) {
        this.syncId = syncId
        this.syncIdMap["sync_id"] = syncId ?: ""
        // A null id clears the logged value but leaves the existing bindings in MultiSyncPull
        // unchanged.
        syncId ?: return
        val fieldKeys = this.keysByField["sync_id"] ?: return
        val newKeys = HashMap<String, String>()
        for (key in fieldKeys) {
            newKeys[key] = syncId
        }
        MultiSyncPull.getInstance().updateSyncKeys(newKeys)
    }

    fun setListener(listener: H5SyncPullListener?) {

    }

    /**
     * Null arguments keep the previous ids. These ids only bind keys in the next registerSyncKeys
     * call, because nothing is rebound here.
     */
    fun setLiveAndAuthorId(liveid: String?, authorId: String?) {

        liveid?.let {
            this.syncIdMap["liveid"] = it
            this.liveId = it
        }

        authorId?.let {
            this.syncIdMap["authorid"] = it
            this.authorId = it
        }

    }

}
