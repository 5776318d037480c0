/*
 * Holds the layout's json tree, the current room and user IDs, and the link-mic member state, and
 * turns ID changes into key-to-ID notifications for its listener. applyJson records which data
 * keys refer to each ID type; setLinkRoomId, setGameRoomId and resolveAndNotify then push the
 * matching ID for those keys to the listener. updateMembers merges a new member list with cached
 * forbid flags, assigns layout positions through posGenerator and returns the uids that were
 * dropped. Seat bindings and seat rectangles drive the render-rect callbacks and the union
 * rectangle, while clearAll and release reset the state. initJson must run first, because putData
 * and removeKey fail while rootJson or syncData is null.
 */
package com.bralefen.dylayout

import android.graphics.Rect
import android.text.TextUtils
import android.util.SparseArray

import com.bralefen.dylayout.virtual.DyDataObserver
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.pk.bean.MemberBean
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * DY 布局数据中心：持有 json 数据、分屏/连麦状态（位置、座位、禁麦等）与观察者列表。
 * - 解析 json 中引用 liveid/authorid/link_room_id/game_room_id 的 key 并通知；
 * - 维护成员 UID 与 pos 的映射，以及用户所在座位与矩形的对应关系。
 */
class DyDataCenter {
    /** 观察者集合（虚拟节点），监听 key 变化进行局部刷新 */
    private val observers = CopyOnWriteArraySet<DyDataObserver>()
    /** 已知所有 key 的集合，用于快速判断是否存在某数据 key */
    private val allKeys = CopyOnWriteArraySet<String>()
    /** ID 类型到当前 ID 值的映射（liveid/authorid/link_room_id/game_room_id） */
    private val keyValues = ConcurrentHashMap<String, String>()
    /** ID 类型到引用它的数据 key 集合 */
    private val keyGroups = ConcurrentHashMap<String, HashSet<String>>()

    /**
     * Once initJson has run, this holds syncData under "sync" and apiData under "api". While it is
     * null, isDynamicMode reports false.
     */
    private var rootJson: JSONObject? = null
    private var syncData: JSONObject? = null
    private var apiData: JSONObject? = null

    /** json 数据变化通知 */
    private var listener: DyDataListener? = null

    // 业务上下文 ID：用于 json 中的快速变更通知
    private var liveId: String? = null
    private var authorId: String? = null
    private var linkRoomId: String? = null
    private var gameRoomId: String? = null
    /**
     * resolveRoomId falls back to this value for a null name and for any name other than the four
     * ID types.
     */
    private var defaultId: String? = null

    // 分屏名单
    private var multiLinkBean: MultiLinkBean? = null

    // 成员 UID → 位置 pos
    private val uidPos = ConcurrentHashMap<String, Int>()
    /**
     * Hands out positions to members that are not pinned. Position 0 is kept for the uid that
     * updateMembers pins, so releaseUids and updateMembers never give 0 back to it.
     */
    private val posGenerator = DyPosGenerator()

    // 用户 → 座位、座位 → 矩形
    private val uidSeat = ConcurrentHashMap<String, String>()
    /**
     * Stores copies of the reported rects, so later changes the caller makes to its Rect do not
     * reach the stored seat.
     */
    private val seatRects = ConcurrentHashMap<String, Rect>()

    // 禁麦状态（true 表示禁麦）
    private val forbidStates = HashMap<String, Boolean>()
    // 成员是否为神秘在线
    private val mysteryOnline = ConcurrentHashMap<String, Boolean>()

    // 成员禁音/禁画状态缓存
    private val memberBeans = ConcurrentHashMap<String, MemberBean>()

    // 座位管理
    private val seatByIndex = SparseArray<String>()
    /**
     * The value 100 means no seat has been bound. setSeatIndex only lowers it, clearSeats restores
     * it, and hasValidSeat accepts only values from 1 to 99.
     */
    private var minSeatIndex = 100

    // 释放成员对应 pos 并移除成员实体
    private fun releaseUids(removed: HashSet<String>) {
        removed.forEach { uid ->
            val p = uidPos.remove(uid)
            // Position 0 belongs to the pinned uid and was never taken from posGenerator, so only
            // non-zero positions go back to it.
            if (p != null && p != 0) {
                posGenerator.releasePosition(p)
            }
            // The cached forbid flags are dropped too, so a member who rejoins starts without
            // them.
            memberBeans.remove(uid)
        }
    }

    /**
     * For each of the four ID arrays, this replaces that type's key group with the listed keys. If
     * the ID is currently set, every listed key is mapped to it. A missing array leaves an empty
     * group. Example: {"liveid":["a","b"]} with liveId "42" sends a single onSyncKeys call with
     * {a=42, b=42}.
     */
    fun applyJson(json: JSONObject?) {
        json ?: return
        val rootMap = hashMapOf<String, String>()
            keyGroups["liveid"] = collectKeys(
                json.optJSONArray("liveid"),
                liveId,
                rootMap
            )
            keyGroups["authorid"] = collectKeys(
                json.optJSONArray("authorid"),
                authorId,
                rootMap
            )
            keyGroups["link_room_id"] = collectKeys(
                json.optJSONArray("link_room_id"),
                linkRoomId,
                rootMap
            )
            keyGroups["game_room_id"] = collectKeys(
                json.optJSONArray("game_room_id"),
                gameRoomId,
                rootMap
            )
            // When no ID is set, nothing is sent, but the keys are still registered in allKeys and
            // keyGroups.
            if (rootMap.size > 0) {
                listener?.onSyncKeys(rootMap)
            }
    }

    /**
     * Returns the non-empty strings in array and adds each one to allKeys. Only when id is
     * non-empty does it also map each key to id in rootMap. Duplicate keys collapse into one
     * entry.
     */
    private fun collectKeys(
        array: JSONArray?,
        id: String?,
        rootMap: HashMap<String, String>
    ): HashSet<String> {
        val keys = HashSet<String>()
        if (array == null) {
            return keys
        }
        if (TextUtils.isEmpty(id)) {
            for (i in 0 until array.length()) {
                val key = array.optString(i)
                if (!TextUtils.isEmpty(key)) {
                    allKeys.add(key)
                    keys.add(key)
                }
            }
        } else if (id != null) {
            for (i in 0 until array.length()) {
                val key = array.optString(i)
                if (!TextUtils.isEmpty(key)) {
                    allKeys.add(key)
                    keys.add(key)
                    rootMap[key] = id
                }
            }
        }
        return keys
    }


    /** 注册观察者 */
    fun addObserver(observer: DyDataObserver) {
        observers.add(observer)
    }

    /** 移除观察者 */
    fun removeObserver(observer: DyDataObserver) {
        observers.remove(observer)
    }

    /** 通知数据变化 */
    @Throws(JSONException::class)
    fun notifyObservers() {
        // Iterating a CopyOnWriteArraySet walks a snapshot, so an observer can add or remove
        // observers inside onDataChanged.
        observers.forEach { it.onDataChanged() }
    }

    /**
     * 收集受 key 影响的 DyBaseView，用于局部刷新。
     * 观察者通过 DyDataObserver.readsKey(key) 判断是否受影响。
     */
    @Throws(JSONException::class)
    fun collectChangedViews(key: String, changedList: ArrayList<DyBaseView>) {
        observers.forEach { o ->
            if (o.readsKey(key)) {
                // Precondition: any observer that can answer true to readsKey must be a
                // DyBaseView, or this cast throws.
                changedList.add(o as DyBaseView)
            }
        }
    }

    /** 输出 json */
    fun getRootJson(): JSONObject? {
        return rootJson
    }

    fun getForbidStates(): HashMap<String, Boolean> {
        // Returns the live map, not a copy. Callers see later updateMuteState writes and the clear
        // done in updateMembers.
        return forbidStates
    }

    /**
     * Copies liveId and authorId into keyValues so that containsRoomId can match them. A null ID
     * leaves any earlier entry untouched.
     */
    fun putBaseIds() {
        liveId?.let { keyValues["liveid"] = it }
        authorId?.let { keyValues["authorid"] = it }
    }

    fun setLiveId(value: String?) {
        liveId = value
    }

    fun setAuthorId(value: String?) {
        authorId = value
    }

    /**
     * 设置分屏房间 ID 并通知相关 key 变化；置空且 notify 为 true 时移除相关 key。
     */
    fun setLinkRoomId(value: String?, notify: Boolean) {
        linkRoomId = value
        keyValues["link_room_id"] = value ?: ""
        if (value != null) {
            // Every key in the group from the last applyJson gets the new ID in one onSyncKeys
            // call. If no group exists yet, nothing is sent.
            keyGroups["link_room_id"]?.let { keys ->
                val keyValues = hashMapOf<String, String>()
                keys.forEach {
                    keyValues[it] = value
                }
                listener?.onSyncKeys(keyValues)
            }
        } else {
            // A null ID with notify false only clears the ID. The keys, their sync data and the
            // group stay, so a later non-null value sends them again.
            if (notify) {
                keyGroups["link_room_id"]?.let { keys ->
                    keys.forEach {
                        allKeys.remove(it)
                        syncData?.remove(it)
                        // The second argument is false only for the key named exactly "link_room".
                        listener?.onSyncKeyChanged(it,it != "link_room")
                    }
                }
                // Once the group is removed, a new ID sends nothing until applyJson rebuilds the
                // group.
                keyGroups.remove("link_room_id")
            }
        }
    }

    /**
     * 设置游戏房 ID 并通知相关 key 变化；置空时移除相关 key。
     */
    fun setGameRoomId(value: String?) {
        gameRoomId = value
        keyValues["game_room_id"] = value ?: ""
        if (value != null) {
            keyGroups["game_room_id"]?.let { keys ->
                val keyValues = hashMapOf<String, String>()
                keys.forEach {
                    keyValues[it] = value
                }
                listener?.onSyncKeys(keyValues)
            }
        } else {
            // A null ID always removes the group's keys and sync data and reports each key with
            // true, whatever the caller wants.
            keyGroups["game_room_id"]?.let { keys ->
                keys.forEach {
                    allKeys.remove(it)
                    syncData?.remove(it)
                    listener?.onSyncKeyChanged(it, true)
                }
            }
            keyGroups.remove("game_room_id")

        }
    }

    fun setDefaultId(value: String?) {
        defaultId = value
    }

    /**
     * 初始化根 json 与 sync/api 数据容器。
     */
    fun initJson() {
        // Replaces any earlier containers. Data put into the old syncData is not carried over.
        rootJson = JSONObject()
        syncData = JSONObject()
        apiData = JSONObject()
        try {
            rootJson?.put("sync", syncData)
            rootJson?.put("api", apiData)
        }catch (_:Exception){
        }
    }

    /** 绑定座位索引 */
    fun setSeatIndex(index: Int, seat: String) {
        // Putting the same index again overwrites its seat. minSeatIndex keeps the smallest index
        // ever set until clearSeats runs.
        seatByIndex.put(index, seat)
        if (minSeatIndex > index) {
            minSeatIndex = index
        }
    }

    fun getAvatar(id: String?): String? {
        id ?: return null
        // The first member whose uid matches wins. Null entries are skipped, and an unknown id
        // gives null.
        multiLinkBean?.members?.forEach { dto ->
            dto ?: return@forEach
            if (TextUtils.equals(id, dto.uid)) {
                return dto.user?.avatar
            }
        }
        return null
    }

    /** 清空成员实体缓存 */
    fun clearMembers() {
        memberBeans.clear()
    }


    fun getMultiLink(): MultiLinkBean? {
        return multiLinkBean
    }

    /** 获取成员 pos（若不存在则自动分配） */
    fun getPos(uid: String): Int {
        // A uid keeps its position once assigned, until releaseUids, takeMemberUids or clearAll
        // removes it.
        if (uidPos[uid] == null) {
            uidPos[uid] = posGenerator.nextPosition()
        }
        return uidPos[uid] ?: 0
    }

    /**
     * 更新分屏成员状态：
     * - 沿用缓存的禁音/禁画状态并为成员分配 pos；
     * - 清理不在名单中的成员映射（返回被清理的 uid）；
     * - inMulti 为 true 时将自己从名单中移除。
     */
    fun updateMembers(
        serverBean: MultiLinkBean,
        uid: String?,
        inMulti: Boolean
    ): HashSet<String> {
        // addUids collects the new members that are kept, and releaseUids collects the old members
        // that must give up their positions.
        val addUids = HashSet<String>()
        val releaseUids = HashSet<String>()
        // Both maps are rebuilt for each new list. forbidStates is refilled only by later
        // updateMuteState calls.
        forbidStates.clear()
        mysteryOnline.clear()
        // Inside apply, remove() changes the list while forEach walks over a copy of it.
        serverBean.members?.takeIf { it.isNotEmpty() }?.apply {
            toList().forEach {
                it ?: return@forEach
                val member = memberBeans[it.uid]
                if (member != null) {
                    it.audio_forbid = member.audio_forbid
                    it.video_forbid = member.video_forbid
                }
                // When inMulti is true, the current user's entry is removed from serverBean's own
                // list, so the stored bean and later lookups never contain it.
                if (!(inMulti && TextUtils.equals(it.uid, UserUtilsLite.getUid()))) {
                    addUids.add(it.uid)
                } else {
                    remove(it)
                }
            }
        }
        // Old members missing from the new list are released. The pinned uid is the exception,
        // which keeps its position 0 from being released.
        multiLinkBean?.members?.forEach {
            it ?: return@forEach
            if (addUids.contains(it.uid)) {
                return@forEach
            }
            if (!TextUtils.equals(uid, it.uid)) {
                releaseUids.add(it.uid)
            }
        }
        // Releasing before assigning lets new members reuse the positions just freed.
        releaseUids(releaseUids)
        serverBean.members?.let { dtos ->
            dtos.forEach {
                it ?: return@forEach
                val id = it.uid
                if (TextUtils.equals(uid, id)) {
                    // The given uid is always pinned to pos 0; any pos it was generated earlier
                    // is handed back to posGenerator.
                    val old = uidPos.put(id, 0)
                    if (old != null && old != 0) {
                        posGenerator.releasePosition(old)
                    }
                    it.pos = 0
                } else {
                    // Example: old list [A,B,C] with A pinned and new list [A,C,D]. B is released,
                    // C keeps its position, and D gets a new one from posGenerator after B's
                    // position was returned.
                    val p = getPos(id)
                    it.pos = p
                }
                // Members flagged as mystery online are later forced to forbid true by
                // updateMuteState.
                val isMysteryOnline = it.user?.noble?.mystery_online == true
                mysteryOnline[id] = isMysteryOnline
            }
        }
        // The new list is stored only after positions are set, so findMember, getAvatar and
        // getStreamSetting return members that already carry pos.
        multiLinkBean = serverBean
        return releaseUids
    }

    /** 缓存成员禁音（type 为 1）或禁画（type 为 2）状态 */
    fun updateMemberForbid(uid: String, type: Int, forbid: Boolean) {
        // The first call for a uid creates the cached bean. Example: type 1 with true, then type 2
        // with false, leaves audio forbidden and video allowed. Any other type stores the bean
        // without changing its flags.
        val member = memberBeans[uid] ?: MemberBean()
        member.uid = uid
        when (type) {
            1 -> member.audio_forbid = forbid
            2 -> member.video_forbid = forbid
        }
        memberBeans[uid] = member
    }

    /** 获取成员实体 */
    fun findMember(uid: String): MemberBean? {
        multiLinkBean?.members?.forEach {
            it ?: return@forEach
            if (TextUtils.equals(uid, it.uid)) {
                return it
            }
        }
        return null
    }

    fun getStreamSetting(uid: String): FpsInfo? {
        multiLinkBean?.members?.forEach {
            it ?: return@forEach
            if (TextUtils.equals(uid, it.uid)) {
                return it.setting?.stream_setting
            }
        }
        return null
    }

    fun updateMuteState(uid: String, local: Boolean): Boolean {
        // A mystery-online member is recorded and reported as forbidden whatever local says.
        if (mysteryOnline[uid] == true) {
            forbidStates[uid] = true
            return true
        }
        forbidStates[uid] = local
        return local
    }

    /** 绑定用户到座位标识 */
    fun bindUserSeat(uid: String, seat: String) {
        uidSeat[uid] = seat
    }

    /** 更新座位矩形，并在变化时通知监听完成对齐 */
    fun updateSeatRect(
        seat: String,
        rect: Rect,
        index: Int,
        uid: String?,
        hasSurface: Boolean
    ) {
        LivingLog.logWarningWithThrowable("DyDataCenter", "updateSeatRect seat=${seat}  rect=${rect}  uid=${uid}  modify=${hasSurface}",Exception("log"))
        // Rect equality compares all four edges. A seat with no stored rect is never treated as
        // the same.
        val isSame = rect == seatRects[seat]
        if (!isSame) {
            val copyRect = Rect(rect)
            seatRects[seat] = copyRect

            if (uid.isNullOrEmpty()) {
                //座位发生变化但是没有uid
                if (1 <= index && minSeatIndex >= index) {
                    // With no uid, only indexes from 1 up to the smallest bound seat index report,
                    // as the local user's rect. Example: with seats 2 and 5 bound, index 2
                    // notifies and index 5 does not.
                    listener?.updateMyRenderRect(uid, index, Rect(copyRect))
                }
            } else {
                // A uid that has not been given a position yet gets no callback.
                uidPos[uid]?.let {
                    listener?.updateRenderRect(uid, it, Rect(copyRect))
                }
            }
        } else if(!hasSurface) {
            // An unchanged rect is still sent again when hasSurface is false, so a view without a
            // surface yet can be placed.
            if (uid.isNullOrEmpty()) {
                //座位发生变化但是没有uid
                if (1 <= index && minSeatIndex >= index) {
                    listener?.updateMyRenderRect(uid, index, Rect(rect))
                }
            } else {
                uidPos[uid]?.let {
                    listener?.updateRenderRect(uid, it, Rect(rect))
                }
            }
        }
    }

    /**
     * The lookup is by the seat string passed to updateSeatRect. It gives null if that seat was
     * never reported.
     */
    fun getSeatRect(pos: String): Rect? {
        return seatRects[pos]
    }

    private fun getAllUids(): HashSet<String> {
        val result = hashSetOf<String>()
        multiLinkBean?.members?.forEach {
            it?.let {
                // The current user is always left out of the result.
                if (!TextUtils.equals(UserUtilsLite.getUid(), it.uid)) {
                    result.add(it.uid)
                }
            }
        }
        return result
    }

    /**
     * Returns the other members' uids, then resets positions and the member list. Seats, forbid
     * caches and key data are kept.
     */
    fun takeMemberUids(): HashSet<String> {
        val result = getAllUids()
        uidPos.clear()
        posGenerator.reset()
        multiLinkBean = null
        return result
    }

    fun getMemberUids(): List<String> {
        return getAllUids().toList()
    }

    fun getMemberUidsExcept(uid: String?): List<String> {
        // A null uid falls back to the current user.
        val exceptUid = uid ?: UserUtilsLite.getUid()
        val result = HashSet<String>()
        multiLinkBean?.members?.forEach {
            it?.let {
                if (!TextUtils.equals(exceptUid, it.uid)) {
                    result.add(it.uid)
                }
            }
        }
        return result.toList()
    }

    /** 返回成员布局矩形（基于座位矩形） */
    fun getUserRect(uid: String): Rect {
        // Returns a copy. It is an empty Rect when the uid has no seat or its seat has no rect.
        return Rect(convertUserRect(uid))
    }

    /** 根据用户所在座位查找座位矩形 */
    private fun convertUserRect(uid: String): Rect {
        val pos = uidSeat[uid]
        LivingLog.logWarningWithThrowable("DyDataCenter", "convertUserRect  uid=${uid}  seat=${pos}",Exception("log"))
        return if (pos != null) {
            seatRects[pos] ?: Rect()
        } else Rect()
    }

    /**
     * 计算所有座位矩形区域的并集，作为主容器矩形。
     */
    fun getSeatRectUnion(): Rect {
        val union = Rect()
        try {
            seatRects.values.forEach {
                // An empty union is replaced outright, so a first seat with zero width or height
                // does not anchor it. Example: (0,0,100,100) and (100,0,200,100) give
                // (0,0,200,100).
                if (union.isEmpty) {
                    union.set(it)
                } else {
                    union.left = minOf(union.left, it.left)
                    union.right = maxOf(union.right, it.right)
                    union.top = minOf(union.top, it.top)
                    union.bottom = maxOf(union.bottom, it.bottom)
                }
            }
        } catch (_: Exception) {
        }
        return union
    }

    /** 获取座位标识 */
    fun getSeat(uid: String): String? {
        return uidSeat[uid]
    }

    fun hasValidSeat(): Boolean {
        // The sentinel 100 fails this check, so it means no seat is bound.
        return 1 <= minSeatIndex && 99 >= minSeatIndex
    }

    /** The layout in place is a seat layout (dynamic mode): its root json is set and binds seats. */
    fun isDynamicMode(): Boolean {
        return rootJson != null && hasValidSeat()
    }

    fun getLinkBean(): MultiLinkBean? {
        return multiLinkBean
    }

    fun containsRoomId(id: String): Boolean {
        // This matches the value of any ID type. liveid and authorid are present only after
        // putBaseIds has run.
        return keyValues.containsValue(id)
    }

    fun containsKey(key: String): Boolean {
        return allKeys.contains(key)
    }

    /**
     * Returns true only after initJson has run, with a non-empty key and a non-null json. The same
     * key overwrites the earlier value.
     */
    fun putData(key: String, json: JSONObject?): Boolean {
        if (rootJson != null && syncData != null && !TextUtils.isEmpty(key) && json != null) {
            try {
                syncData?.put(key, json)
                return true
            } catch (_: Exception) {

            }
        }
        return false
    }

    /**
     * Returns true whether or not the key was present.
     */
    fun removeKey(key: String): Boolean {
        if (rootJson != null && syncData != null) {
            try {
                syncData?.remove(key)
                return true
            } catch (_: Exception) {
            }
        }
        return false
    }

    fun setListener(dataListener: DyDataListener) {
        this.listener = dataListener
    }

    private fun resolveRoomId(name: String?): String? {
        return when (name) {
            "liveid" -> liveId
            "authorid" -> authorId
            "link_room_id" -> linkRoomId
            "game_room_id" -> gameRoomId
            else -> {
                defaultId
            }
        }
    }

    /**
     * syncKeys maps each data key to an ID type name. Keys whose ID resolves to null are left out
     * of the notification.
     */
    fun resolveAndNotify(
        syncKeys: HashMap<String, String>,
        apiKeys: HashSet<String>
    ) {
        val keyValues = hashMapOf<String, String>()
        syncKeys.keys.forEach {
            val value = resolveRoomId(syncKeys[it])
            if (value != null) {
                keyValues[it] = value
            }
        }
        // The notification runs through ThreadUtils.runOnUiThread; keyValues is local to this call, so later
        // calls cannot change it.
        ThreadUtils.runOnUiThread(Runnable {
            listener?.onSyncKeys(keyValues)
        })
    }

    /**
     * The listener is kept, so the same instance can be set up again. release also drops the
     * listener.
     */
    fun clearAll() {
        rootJson = null
        liveId = null
        linkRoomId = null
        authorId = null
        gameRoomId = null
        defaultId = null
        syncData = null
        apiData = null
        multiLinkBean = null
        uidPos.clear()
        posGenerator.reset()
        keyValues.clear()
        allKeys.clear()
        keyGroups.clear()
        forbidStates.clear()
        mysteryOnline.clear()
        clearMembers()
        clearSeats()
    }

    /** 清空座位与矩形映射、观察者，并重置最小座位索引 */
    fun clearSeats() {
        seatRects.clear()
        uidSeat.clear()
        // Observers are cleared here as well, so views must register again after a seat reset.
        observers.clear()
        seatByIndex.clear()
        minSeatIndex = 100
    }

    fun release() {
        clearAll()
        listener = null
    }
}
