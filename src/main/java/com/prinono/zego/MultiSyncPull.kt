/*
 * Keeps a map of sync keys, each bound to a server id and a last accepted version, and polls one
 * sync endpoint for all of them on a timer. Each response entry is accepted only when its id
 * matches the cached key and its version is newer. An accepted entry is parsed into a bean chosen
 * by key name, merged into the shared value cache and handed to observers on the calling thread,
 * then to listeners on the main thread. The server's per-key call frequency can change the polling
 * period, which restarts the timer. Pulls can also be forced by a push sequence number or made for
 * a single key, and stopSync tears down the timer, requests, keys, observers and cached values
 * together.
 */
package com.prinono.zego

import android.os.Handler
import android.text.TextUtils
import com.didiglobal.booster.instrument.ShadowTimer
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseApplication
import com.bralefen.bean.ButtonStatusBean
import com.bralefen.bean.LotterySyncBean
import com.bralefen.bean.StreamBean
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.bean.link.LinkInfoBean
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.fansgroup.bean.ClubMissionProgressBean
import com.bralefen.gift.notice.announcement.LiveAnnouncement
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.ActivityIconBean
import com.bralefen.live.pannel.program.ProgramSyncData
import com.bralefen.live.view.sticker.v2.StickerSyncData
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.pk.competition.BattleReportBoardItemPushEntity
import com.bralefen.proom.bean.ProomIncome
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomUsers
import com.prinono.zego.bean.H5WanBean
import com.prinono.zego.bean.HostSyncPullBean
import com.prinono.zego.bean.LinkCompatBean
import com.prinono.zego.bean.LinkMemberSetting
import com.prinono.zego.bean.LinkPkGetPkInfoBean
import com.prinono.zego.bean.RoomH5Bean
import com.prinono.zego.syncpull.SyncPullObserver
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONArray
import org.json.JSONObject

/**
 * Polls the sync endpoint for the registered keys and dispatches changed
 * values to the sync observers and listeners.
 */
class MultiSyncPull {
    /**
     * Polled keys by key name; the response handlers change the version and exists fields of these
     * entries in place, so each entry is also the record of what was last accepted.
     */
    private val syncKeys: ConcurrentHashMap<String, SyncKey> = ConcurrentHashMap<String, SyncKey>()
    /**
     * Receive MultiSyncData on the main thread; stopSync does not clear them, only
     * clearSyncListeners or removeSyncListener removes them.
     */
    private val syncListeners: MutableSet<MultiSyncListener> = HashSet<MultiSyncListener>()
    /**
     * Receive each batch of new values synchronously, on whatever thread parsed it; stopSync
     * clears them.
     */
    private val syncObservers: CopyOnWriteArraySet<SyncPullObserver> = CopyOnWriteArraySet<SyncPullObserver>()
    /**
     * Latest SyncValue per key, merged by dispatchValues and returned as the live map by
     * getSyncValues.
     */
    private val syncValues: ConcurrentHashMap<String, SyncValue> = ConcurrentHashMap<String, SyncValue>()

    /**
     * Polling period in ms; it is replaced by the server's callfreq (seconds) times 1000, and
     * startSync sets it back to 5000 when it is not positive.
     */
    private var intervalMs: Long = 5000L
    /**
     * Never reassigned in this class, so every startSync sends its first request at once.
     */
    private var initialDelay: Long = 0L
    /**
     * Set by markRequestTime; request() sends the seconds elapsed since then as the duration
     * parameter, so at 0 that value is the whole epoch in seconds.
     */
    private var lastRequestTime: Long = 0L

    private var syncTimer: Timer? = null
    private var syncTimerTask: TimerTask? = null
    /**
     * Handle of the latest polling request, overwritten by each request() and cancelled by
     * stopSync.
     */
    private var syncRequestTask: HttpTask? = null
    private var singleRequestTask: HttpTask? = null
    /**
     * Listener of the latest poll, replaced on every request() and marked done by stopSync;
     * requestSingleKey passes whichever instance is current.
     */
    private var requestListener: MultiSyncRequestListener? = null
    /** Sequence number of the last push that asked for a pull. */
    private var lastPullSn: Long = 0L

    /**
     * Callbacks are posted here because timer ticks run on the timer's own thread.
     */
    private val mainHandler: Handler = Handler(BaseApplication.getContext().mainLooper)

    /**
     * Parses the data of a sync key into its bean; null for empty data or
     * unknown keys.
     */
    private fun parseValueByKey(key: String, data: JSONObject): Any? {
        // Empty data returns null before any key is matched, so the caller still stores a
        // SyncValue whose value is null.
        if (data.length() == 0) return null
        // Keys not listed give null; some keys share a bean class: link_room and
        // link_room_member_setting, and link_pk and link_pk_game.
        return when (key) {
            "stream" -> JSONUtils.fromJson(
                StreamBean::class.java,
                data.toString()
            )
            "p_room" -> JSONUtils.fromJson(
                PRoomBean::class.java,
                data.toString()
            )
            "p_income" -> JSONUtils.fromJson(
                ProomIncome::class.java,
                data.toString()
            )
            "p_setting" -> {
                val bean = JSONUtils.fromJson(
                    ProomSetting::class.java,
                    data.toString()
                )
                // Besides the generic mapping, the flag records whether
                // settings.4.dynamicBackground is a JSON object in the raw data; if any level is
                // missing it stays false.
                var hasBackground = false
                val settings = data.optJSONObject("settings")
                if (settings != null) {
                    val setting4 = settings.optJSONObject("4")
                    if (setting4 != null) {
                        hasBackground = setting4.optJSONObject("dynamicBackground") != null
                    }
                }
                bean.dynamicBackground = hasBackground
                bean
            }
            "p_naming" -> JSONUtils.fromJson(
                ProomNaming::class.java,
                data.toString()
            )
            "p_user" -> JSONUtils.fromJson(
                ProomUsers::class.java,
                data.toString()
            )
            "link_mic" -> JSONUtils.fromJson(
                PRoomLinkBean::class.java,
                data.toString()
            )
            "link_room" -> JSONUtils.fromJson(
                MultiLinkBean::class.java,
                data.toString()
            )
            "link_room_member_setting" -> JSONUtils.fromJson(
                MultiLinkBean::class.java,
                data.toString()
            )
            "link_member_setting" -> JSONUtils.fromJson(
                LinkMemberSetting::class.java,
                data.toString()
            )
            "battle_report_update_rank_v2" -> JSONUtils.fromJson(
                BattleReportBoardItemPushEntity::class.java,
                data.toString()
            )
            "link" -> JSONUtils.fromJson(
                LinkInfoBean::class.java,
                data.toString()
            )
            "outlayGift" -> JSONUtils.fromJson(
                ExternalGiftSequenceBean::class.java,
                data.toString()
            )
            "activity_icon" -> JSONUtils.fromJson(
                ActivityIconBean::class.java,
                data.toString()
            )
            "activity_icon_new" -> {
                val bean = JSONUtils.fromJson(
                    ActivityIconBean::class.java,
                    data.toString()
                )
                // Same bean class as activity_icon, flagged isNew to tell it apart from the
                // activity_icon key's bean.
                bean.isNew = true
                bean
            }
            "club_task_target" -> JSONUtils.fromJson(
                ClubMissionProgressBean::class.java,
                data.toString()
            )
            "link_pk", "link_pk_game" -> JSONUtils.fromJson(
                LinkPkGetPkInfoBean::class.java,
                data.toString()
            )
            "link_pk_topic" -> JSONUtils.fromJson(
                LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean::class.java,
                data.toString()
            )
            "lottery_v2" -> JSONUtils.fromJson(
                LotterySyncBean::class.java,
                data.toString()
            )
            "anchor_program_list" -> JSONUtils.fromJson(
                ProgramSyncData::class.java,
                data.toString()
            )
            "room_notice" -> JSONUtils.fromJson(
                LiveAnnouncement::class.java,
                data.toString()
            )
            "buttonStatus" -> JSONUtils.fromJson(
                ButtonStatusBean::class.java,
                data.toString()
            )
            "imageOccupy" -> JSONUtils.fromJson(
                VirtualPKInfo.Plugin::class.java,
                data.toString()
            )
            "live_sticker" -> JSONUtils.fromJson(
                StickerSyncData::class.java,
                data.toString()
            )
            "compat" -> JSONUtils.fromJson(
                LinkCompatBean::class.java,
                data.toString()
            )
            "h5_wan" -> JSONUtils.fromJson(
                H5WanBean::class.java,
                data.toString()
            )
            "buff_price" -> JSONUtils.fromJson(
                HostSyncPullBean.BuffPrice::class.java,
                data.toString()
            )
            "room_h5" -> JSONUtils.fromJson(
                RoomH5Bean::class.java,
                data.toString()
            )
            else -> null
        }
    }

    /**
     * The cache is merged before notifying, so an observer that reads getSyncValue during its
     * callback already sees the batch.
     */
    private fun dispatchValues(newValues: HashMap<String, SyncValue>) {
        syncValues.putAll(newValues)
        for (syncPullObserver in syncObservers) {
            syncPullObserver.onSyncValues(newValues)
        }
    }

    /**
     * One poll: builds a fresh listener and posts every key's name, id and current version. It
     * does nothing while no key is registered.
     */
    private fun request() {
        if (syncKeys.isEmpty()) {
            return
        }
        requestListener = object : MultiSyncRequestListener() {
            override fun onAsyncJsonResponse(json: JSONObject?) {
                // markDone from stopSync sets this, so a response arriving after teardown changes
                // nothing.
                if (isDone) return
                if (json == null) return
                val dataJSONObject = json.optJSONObject("data") ?: return
                val serverTime = json.optLong("time")
                val newValues = HashMap<String, SyncValue>()
                // A failed or empty response has already returned above; so has a response
                // without "data", since optJSONObject returns null.
                val iterator = dataJSONObject.keys()
                // Smallest callfreq among the accepted entries; MAX_VALUE means none was accepted.
                var newIntervalMs = Long.MAX_VALUE
                while (iterator.hasNext()) {
                    val key = iterator.next()

                    //data json
                    val item = dataJSONObject.optJSONObject(key)
                    val callFreq = item.optLong("callfreq")
                    val exists = item.optBoolean("exists")
                    val serverId = item.optString("id")
                    val version = item.optLong("v")
                    val dataJSONObject1 = item.optJSONObject("data")

                    val keyCache = syncKeys[key]
                    // An entry counts only while the key is still polled under the same id and the
                    // server sent a non-zero version and a data object; entries for an id the key
                    // no longer holds are skipped.
                    if (keyCache != null && TextUtils.equals(serverId, keyCache.syncId) && version != 0L && dataJSONObject1 != null
                    ) {
                        // The version is advanced even when the entry is then skipped. Example:
                        // cached v3 with exists false, server v5 with {}: the version becomes 5
                        // and nothing is dispatched, so that version is not offered again.
                        if (keyCache.version < version) {
                            keyCache.version = version
                            if (dataJSONObject1.length() == 0 && !keyCache.exists) {
                                continue
                            }
                            // exists is taken from the server only after the skip check, so the
                            // check uses the previous flag.
                            keyCache.exists = exists
                            if (callFreq < newIntervalMs) {
                                newIntervalMs = callFreq
                            }
                            val value = parseValueByKey(key, dataJSONObject1)
                            newValues[key] = SyncValue(keyCache, dataJSONObject1, value)
                        }
                    }
                }
                if (newValues.size > 0) {
                    dispatchValues(newValues)
                    // An observer may have called stopSync during dispatch; the handler returns
                    // before restarting the timer or notifying listeners.
                    if (isDone) {
                        return
                    }
                    // callfreq is in seconds: callfreq 10 gives 10000 ms. A changed period
                    // restarts the timer, which also polls again at once; a callfreq of zero or
                    // none keeps the current period.
                    if (newIntervalMs < Long.MAX_VALUE && newIntervalMs > 0) {
                        newIntervalMs = newIntervalMs * 1000
                        if (newIntervalMs != intervalMs) {
                            intervalMs = newIntervalMs
                            startSync()
                        }
                    }
                    // Listeners get the same newValues map that observers received.
                    val data = MultiSyncData(serverTime, newValues)
                    mainHandler.post {
                        // Server time is forwarded after every parsed response, whether or not
                        // anything changed.
                        LashouSubscriptManager.getInstance().syncServerTime(serverTime)
                        for (listener in syncListeners) {
                            listener.onSyncData(data)
                        }
                    }
                } else {
                    mainHandler.post {
                        LashouSubscriptManager.getInstance().syncServerTime(serverTime)
                    }
                }
            }

            // Failures are dropped; the timer keeps running and the next tick sends a new request,
            // since retry is off.
            override fun onFailure(
                httpError: HttpError?,
                errno: Int,
                errmsg: String?,
                extData: JSONObject?
            ) {
            }
        }
        // duration is whole seconds: 12.9 s since markRequestTime sends duration=12.
        val url = StringBuffer()
            .append(HttpConstant.Sync.URL)
            .append("?duration=")
            .append((System.currentTimeMillis() - lastRequestTime) / 1000)
        val requestData = JSONObject()
        val dataJSONArray = JSONArray()
        val collection = ArrayList<JSONArray>(syncKeys.size)
        // Each key goes out as the key, v and id fields from SyncKey.toJson.
        for ((_, key) in syncKeys) {
            collection.add(dataJSONArray.put(key.toJson()))
        }
        requestData.put("data", dataJSONArray)

        val request: HttpRequest<JSONObject> = JsonPostRequest(url.toString(), requestListener, requestData.toString())
        request.setRetry(false)
        syncRequestTask = HttpClient.addRequest(request)
    }

    /**
     * Rebinds to the new id, at version 0 with exists false, only those of the two activity icon
     * keys that are already polled; a null or empty id changes nothing. Version 0 lets any
     * non-zero server version through next time. The timer is not restarted.
     */
    fun updateActivityIconId(activityIconId: String?) {
        if (activityIconId == null || TextUtils.isEmpty(activityIconId)) {
            return
        }
        var newSyncKey: SyncKey?
        if (syncKeys["activity_icon"] != null) {
            newSyncKey = SyncKey("activity_icon", activityIconId, 0L, false)
            syncKeys["activity_icon"] = newSyncKey
        }
        if (syncKeys["activity_icon_new"] != null) {
            newSyncKey = SyncKey("activity_icon_new", activityIconId, 0L, false)
            syncKeys["activity_icon_new"] = newSyncKey
        }
    }

    /**
     * A push said the data of a room changed (sn: the push's sequence number): when keys are bound
     * to that room or its compat id, they are pulled now rather than at the next tick. A push
     * whose sn is not newer than the last one is dropped.
     */
    fun syncPull(syncId: String?, compatId: String?, sn: Long) {
        // An sn of 0 or less skips the order check and leaves lastPullSn alone. Example: with last
        // 7, sn 7 or 5 is dropped and sn 9 is accepted and stored.
        if (sn > 0 && sn <= lastPullSn) {
            return
        }
        if (sn > 0) {
            lastPullSn = sn
        }
        // A null syncId matches no key, since every SyncKey id is non-null. The pull is one extra
        // request beside the timer; the timer is not reset.
        val bound = syncKeys.values.any { it.syncId == syncId || (compatId != null && it.syncId == compatId) }
        if (bound) {
            request()
        }
    }

    /**
     * Resets the start of the duration that each request() reports.
     */
    fun markRequestTime() {
        this.lastRequestTime = System.currentTimeMillis()
    }

    /**
     * Cancels and replaces any running timer and task, so repeated calls leave one poller. The
     * first request fires after initialDelay, then every intervalMs; with no keys each tick does
     * nothing.
     */
    fun startSync() {
        syncTimer?.cancel()
        syncTimer = null
        syncTimerTask?.cancel()
        syncTimerTask = null
        syncTimer = ShadowTimer("\u200bcom.link.zego.MultiSyncPull")
        //设置定时器，设置轮询间隔
        syncTimerTask = object : TimerTask() {
            override fun run() {
                request()
            }
        }
        // Timer.schedule rejects a non-positive period.
        if (intervalMs <= 0) {
            intervalMs = 5000
        }
        syncTimer?.schedule(syncTimerTask, initialDelay, intervalMs)
    }

    /**
     * Listeners stay registered; after this, startSync polls nothing until keys are added again.
     */
    fun stopSync() {
        syncTimer?.cancel()
        syncTimer = null
        syncTimerTask?.cancel()
        syncTimerTask = null
        syncRequestTask?.cancel()
        syncRequestTask = null
        singleRequestTask?.cancel()
        singleRequestTask = null
        requestListener?.markDone()
        requestListener = null
        syncKeys.clear()
        syncObservers.clear()
        syncValues.clear()
    }

    /**
     * Overwrites any entry with the given version and exists false; the timer is not restarted.
     */
    fun putSyncKey(key: String, syncId: String, version: Long) {
        syncKeys[key] = SyncKey(key, syncId, version, false)
    }

    fun addSyncListener(listener: MultiSyncListener) {
        syncListeners.add(listener)
    }

    fun addSyncObserver(observer: SyncPullObserver) {
        syncObservers.add(observer)
    }

    /**
     * 检查需要轮询的key，如果有差异，则更新key
     * @param key
     * @param syncId
     */
    fun updateSyncKey(key: String, syncId: String, version: Long): Boolean {
        // Returns false only when the id is unchanged and the cached version is already at least
        // the given one. A new id stores exists false; a newer version on the same id stores
        // exists true. Example: cached (A, v5): (A,5) gives false; (A,6) gives true and v6; (B,1)
        // gives true and v1. The timer is not restarted.
        val cacheSyncKey = syncKeys[key]
        var newSyncKey: SyncKey? = null
        var isUpdated = true
        if (cacheSyncKey != null) {
            if (!TextUtils.equals(syncId, cacheSyncKey.syncId)) {
                newSyncKey = SyncKey(key, syncId, version, false)
                syncKeys[key] = newSyncKey
            } else {
                if (cacheSyncKey.version >= version) {
                    isUpdated = false
                } else {
                    //更新版本号
                    newSyncKey = SyncKey(key, syncId, version, true)
                    syncKeys[key] = newSyncKey
                }
            }
        } else {
            newSyncKey = SyncKey(key, syncId, version, false)
            syncKeys[key] = newSyncKey
        }
        return isUpdated
    }

    /**
     * 检查需要轮询的key，如果有差异，则更新key
     * @param key
     * @param syncId
     */
    fun resetSyncKey(key: String, syncId: String) {
        // The same id keeps the key, version included, untouched; otherwise the key restarts at
        // version 0 and the timer is restarted, which also polls at once.
        if (syncKeys[key] != null) {
            val cacheSyncKey = syncKeys[key]
            if (TextUtils.equals(syncId, cacheSyncKey?.syncId)) {
                return
            }
        }
        val newSyncKey = SyncKey(key, syncId, 0L, false)
        syncKeys[key] = newSyncKey
        startSync()
    }


    /**
     * 检查需要轮询的key，如果有差异，则更新key
     * @param syncKeyIdArray
     */
    fun updateSyncKeys(syncKeyIdArray: HashMap<String, String>) {
        // A single timer restart covers all changed keys; entries with a null id are skipped.
        var isNeedResetTimer = false
        // This local shadows the field: it holds the argument's keys, while putSyncKeyIfChanged
        // reads the field.
        val syncKeys = syncKeyIdArray.keys
        for (key in syncKeys) {
            val syncId = syncKeyIdArray[key]
            if (syncId != null) {
                val result = putSyncKeyIfChanged(key, syncId)
                if (result) {
                    isNeedResetTimer = true
                }
            }
        }
        if (isNeedResetTimer) {
            startSync()
        }
    }

    /**
     * 检查需要轮询的key，如果有差异，则更新key
     * @param key
     * @param syncId
     */
    fun putSyncKeyIfChanged(key: String, syncId: String): Boolean {
        // True when the key was absent or held another id; the key then restarts at version 0 with
        // exists false. The timer is not restarted here.
        if (syncKeys[key] != null) {
            val cacheSyncKey = syncKeys[key]
            if (TextUtils.equals(syncId, cacheSyncKey?.syncId)) {
                return false
            }
        }
        val newSyncKey = SyncKey(key, syncId, 0L, false)
        syncKeys[key] = newSyncKey
        return true
    }

    /**
     * This is the live cache, so a caller's writes change it.
     */
    fun getSyncValues(): ConcurrentHashMap<String, SyncValue> {
        return syncValues
    }

    fun getSyncValue(key: String): SyncValue? {
        return syncValues[key]
    }

    /**
     * Applies sync data on the caller's thread. Known keys with a matching id follow the same
     * newer-version rule as request(). An entry for an absent key or another id is taken when it
     * exists with non-empty data. The result is the batch, or null when nothing was taken;
     * listeners are not notified and the interval is unchanged.
     */
    fun parseSyncData(serverTime: Long, data: JSONObject): MultiSyncData? {
        val iterator = data.keys()
        val newValues = HashMap<String, SyncValue>()
        while (iterator.hasNext()) {
            val key = iterator.next()

            //data json
            val item = data.optJSONObject(key) ?: continue

            val exists = item.optBoolean("exists")
            val serverId = item.optString("id")
            val version = item.optLong("v")
            val itemData = item.optJSONObject("data")

            if (version == 0L || itemData == null) {
                continue
            }

            val keyCache = syncKeys[key]
            if (keyCache != null && TextUtils.equals(serverId, keyCache.syncId)) {
                if (keyCache.version < version) {
                    keyCache.version = version
                    if (itemData.length() == 0 && !keyCache.exists) {
                        continue
                    }
                    keyCache.exists = exists
                    val value = parseValueByKey(key, itemData)
                    newValues[key] = SyncValue(keyCache, itemData, value)
                    // dispatchValues runs once per accepted entry with the batch so far, so
                    // observers can receive earlier keys of the same batch again.
                    dispatchValues(newValues)
                }
            } else if (exists && itemData.length() > 0) {
                // The taken key keeps the server's version, so later polls accept only newer ones;
                // exists is true on this branch.
                val newSyncKey = SyncKey(key, serverId, version, exists)
                // compat is dispatched but never stored, so it is not polled afterwards.
                if (!TextUtils.equals("compat", key)) {
                    syncKeys[key] = newSyncKey
                }
                val value = parseValueByKey(key, itemData)
                newValues[key] = SyncValue(newSyncKey, itemData, value)
                dispatchValues(newValues)
            }
        }
        return if (newValues.size > 0) {
            MultiSyncData(serverTime, newValues)
        } else null
    }

    fun clearSyncListeners() {
        syncListeners.clear()
    }

    fun removeSyncKey(key: String, clearVersion: Boolean) {
        // With clearVersion false the key stays polled at its version and only the cached value
        // goes, so the same version is not delivered again; true also stops polling it.
        if (clearVersion) {
            syncKeys.remove(key)
        }
        syncValues.remove(key)
    }

    /**
     * A layout switches one of its keys off: the key stops being polled and its value goes. A key
     * switched on comes back with its room id through putSyncKeyIfChanged or updateSyncKeys.
     */
    fun setSyncEnabled(key: String, enabled: Boolean) {
        // enabled true changes nothing here.
        if (!enabled) {
            removeSyncKey(key, true)
        }
    }

    /**
     * The screen leaves a room: a key still bound to that room stops being polled and its cached
     * value goes; a key already bound to another room is left alone.
     */
    fun unsubscribe(key: String, syncId: String?, version: Long) {
        val cacheSyncKey = syncKeys[key] ?: return
        // Removal also needs the cached version to be at least the given one. Example: with cache
        // (A, v4), unsubscribe(A, 3) removes the key and (A, 5) keeps it.
        if (TextUtils.equals(syncId, cacheSyncKey.syncId) && cacheSyncKey.version >= version) {
            removeSyncKey(key, true)
        }
    }

    fun removeSyncListener(listener: MultiSyncListener) {
        syncListeners.remove(listener)
    }

    /**
     * Fetches one key at version 0 without storing it in syncKeys. The response goes to the
     * current requestListener, so it takes effect only if this key with this id is already polled
     * and its cached version is lower. No duration parameter is sent.
     */
    fun requestSingleKey(key: String, syncId: String) {
        val url = HttpConstant.Sync.URL
        val requestData = JSONObject()
        val dataJSONArray = JSONArray()
        val syncKey = SyncKey(key, syncId, 0L, false)
        dataJSONArray.put(syncKey.toJson())
        requestData.put("data", dataJSONArray)

        val request: HttpRequest<JSONObject> = JsonPostRequest(url, requestListener, requestData.toString())
        request.setRetry(false)
        singleRequestTask = HttpClient.addRequest(request)
    }

    companion object {
        /**
         * One instance per process, created under a lock on the first getInstance.
         */
        private val lazyInstance: MultiSyncPull by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MultiSyncPull()
        }

        fun getInstance(): MultiSyncPull = lazyInstance
    }
}
