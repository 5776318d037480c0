/*
 * Holds one party room's client state: its own ids, a JSON sync store, the user list with per-uid
 * seat, follow and mystery-online flags, seat geometry and seat state, and user positions.
 * resetSync must run before putSyncData, removeSyncData or filterSyncData can succeed, because
 * each returns false or null while the store is unset. subscribeSync maps incoming sync key names
 * to the room's own ids and passes them to MultiSyncPull. updateUsers replaces the user list,
 * returns the uids that left and releases their positions back to PosGenerater. Observers hear
 * about sync keys through notifyKeyChanged and about other changes through notifyDataChanged, and
 * clear resets everything except the three ids.
 */
package com.bralefen.proom

import android.graphics.Rect
import android.os.Parcel
import android.text.TextUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.user.UserUtilsLite
import com.prinono.zego.MultiSyncPull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so instances come only from create().
 */
class ProomDataCenter private constructor() {

    private var proomId: String? = null
    private var liveId: String? = null
    private var authorId: String? = null

    private var rootJson: JSONObject? = null
    private var syncData: JSONObject? = null

    /**
     * Being a set, an observer added twice is notified only once per event.
     */
    private val observers = hashSetOf<ProomDataObserver>()

    private val users = ArrayList<ProomUser>()
    /**
     * Rebuilt from scratch on every updateUsers call, as are followedMap and mysteryOnlineMap.
     */
    private val uidToSeat = HashMap<String, String>()
    private val followedMap = HashMap<String, Boolean>()
    private val mysteryOnlineMap = HashMap<String, Boolean>()

    //座位区域
    private val seatRectData = HashMap<String, Rect>()
    //座位布局区域
    private val seatLayoutRects = HashMap<String, Rect>()

    //用户位置
    private val uidToPosition = HashMap<String, Int>()
    /**
     * Positions handed out here are recorded in uidToPosition and given back through
     * releasePosition when their user leaves.
     */
    private val posGenerator = PosGenerater()


    //座位状态
    private val seatIndexes = HashMap<String, Int>()
    /**
     * Together with seatIndexes and seatLockFlags, this map is written only by putSeatState, so
     * the three always hold the same seat keys.
     */
    private val seatOpenFlags = HashMap<String, Boolean>()
    private val seatLockFlags = HashMap<String, Boolean>()


    /**
     *自身的liveId/proomId/authorId
     */
    private val occupiedIds = hashSetOf<String>()
    /**
     * Every sync key name passed through collectIds is recorded here and never removed before
     * clear.
     */
    private val syncKeys = hashSetOf<String>()

    companion object {
        fun create(): ProomDataCenter {
            return ProomDataCenter()
        }
    }

    /**
     * Each array holds sync key names, and every name is mapped to the matching own id. For
     * example {"proomid":["p_user"]} with proomId "r1" sends {"p_user":"r1"}. Arrays whose own id
     * is null or empty are skipped. If the same name appears in several arrays, the authorid entry
     * overwrites proomid, which overwrites liveid.
     */
    fun subscribeSync(msgJson: JSONObject?) {
        if (msgJson == null) {
            return
        }
        val subIdMap = HashMap<String, String>()
        collectIds(msgJson.optJSONArray("liveid"), liveId, subIdMap)
        collectIds(msgJson.optJSONArray("proomid"), proomId, subIdMap)
        collectIds(msgJson.optJSONArray("authorid"), authorId, subIdMap)

        if (subIdMap.isNotEmpty()) {
            MultiSyncPull.getInstance().updateSyncKeys(subIdMap)
        }
    }

    private fun collectIds(array: JSONArray?, id: String?, outMap: HashMap<String, String>) {
        if (array != null && !TextUtils.isEmpty(id)) {
            val n = array.length()
            for (i in 0 until n) {
                val sub = array.optString(i)
                if (!TextUtils.isEmpty(sub)) {
                    if (id != null) {
                        syncKeys.add(sub)
                        outMap[sub] = id
                    }
                }
            }
        }
    }

    /**
     * Returns false only when resetSync has not run or remove throws; removing a key that is
     * absent still returns true.
     */
    fun removeSyncData(key: String): Boolean {
        rootJson?.let {
            syncData?.let {
                try {
                    it.remove(key)
                } catch (e: Exception) {
                    return false
                }
                return true
            }
        }
        return false
    }

    /**
     * An existing value under the key is replaced. Observers are told only after the put succeeds
     * and only when notify is true.
     */
    fun putSyncData(key: String, json: JSONObject?, notify: Boolean): Boolean {
        if (rootJson == null || syncData == null || TextUtils.isEmpty(key) || json == null) {
            return false
        }
        try {
            syncData?.put(key, json)
            if (notify) {
                notifyKeyChanged(key)
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * syncData is the same object nested under "sync", so later puts into syncData also appear in
     * rootJson.
     */
    fun resetSync() {
        rootJson = JSONObject()
        syncData = JSONObject()
        try {
            rootJson?.put("sync", syncData)
        } catch (e: Exception) {
        }
    }

    @Throws(JSONException::class)
    fun filterSyncData(msgJson: JSONObject?): JSONObject? {
        if (msgJson == null || syncData == null) {
            return null
        }
        val syncKeys = msgJson.optJSONArray("syncKeys") ?: return null

        val result = JSONObject()

        val n = syncKeys.length()
        for (i in 0 until n) {
            val key = syncKeys.optString(i)
            if (!TextUtils.isEmpty(key)) {
                val data = syncData?.optJSONObject(key)
                data?.let {
                    result.put(key, it)
                }
            }
        }

        return result
    }

    fun getRootJson(): JSONObject? = rootJson

    /**
     * Starts pulling the room's data: the own ids are recorded and the party room's sync keys
     * (layout, seated users, room, naming, setting) are followed under the room id. The seated
     * users are pulled again from version 0: a new layout clears them (buildRoot) after the same
     * sync pass has applied them, and the puller would not send an unchanged version again.
     */
    fun fetch() {
        addOwnerIds()
        val keys = JSONArray()
        for (key in arrayOf("p_layout", "p_user", "p_room", "p_naming", "p_setting")) {
            keys.put(key)
        }
        // With no proomId set, collectIds skips the array and nothing is subscribed; the version
        // reset below is skipped too.
        subscribeSync(JSONObject().put("proomid", keys))
        proomId?.let { MultiSyncPull.getInstance().putSyncKey("p_user", it, 0L) }
    }

    fun addObserver(observer: ProomDataObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: ProomDataObserver) {
        observers.remove(observer)
    }

    fun notifyKeyChanged(key: String) {
        for (obs in observers) {
            obs.onKeyChanged(key)
        }
    }

    fun clearObservers() {
        observers.clear()
    }

    /**
     * Null ids are ignored, and the set keeps repeated calls from adding duplicates.
     */
    fun addOwnerIds() {
        liveId?.let {
            occupiedIds.add(it)
        }
        proomId?.let {
            occupiedIds.add(it)
        }
        authorId?.let {
            occupiedIds.add(it)
        }

    }

    fun getLiveId(): String? = liveId

    fun setLiveId(liveId: String?) {
        this.liveId = liveId
    }

    fun getProomId(): String? = proomId

    fun setProomId(proomId: String?) {
        this.proomId = proomId
    }

    fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    /**
     * All three maps are cleared before the branch, so follow states from updateFollowState are
     * lost on every update. For example, with old users A and B and a full list of B and C, A is
     * returned and its position is released, B keeps its position and C gets a new one. A non-full
     * update, or a full one with no list, treats every current user as departed.
     */
    fun updateUsers(all: Boolean, proomUsers: ProomUsers?): List<String> {
        val orgSeats = ArrayList<String>() //离开的用户uid
        val changedSeats = ArrayList<Int>() //释放的位置
        uidToSeat.clear()
        followedMap.clear()
        mysteryOnlineMap.clear()

        when (all) {
            true -> {
                if (proomUsers?.users != null) {
                    val newUids = ArrayList<String>()
                    for (tmpUser in proomUsers.users) {
                        if (tmpUser.user != null) {
                            if (!TextUtils.isEmpty(tmpUser.user!!.uid)) {
                                newUids.add(tmpUser.user?.uid!!)
                                // True only when noble is present and its mystery_online flag is
                                // true.
                                mysteryOnlineMap[tmpUser.user?.uid!!] =
                                    tmpUser.user?.noble != null && tmpUser.user?.noble?.mystery_online!!
                                tmpUser.seat?.let { s ->
                                    tmpUser.user?.uid?.let { uid ->
                                        uidToSeat[uid] = s
                                    }
                                }
                            }
                        }
                    }

                    //旧id不在新用户表中。认为是去除的用户
                    for (newUser in users) {
                        if (newUser.user != null) {
                            if (!newUids.contains(newUser.user!!.uid)) {
                                orgSeats.add(newUser.user!!.uid)
                            }
                        }
                    }
                    releasePositions(orgSeats, changedSeats)

                    //构造新用户表、 对新表中的用户 维护
                    users.clear()
                    // The whole incoming list is stored, including entries with no user or an
                    // empty uid, although those get no position.
                    users.addAll(proomUsers.users!!)
                    newUids.forEach {
                        val p = uidToPosition[it]
                        if (p == null) {
                            //新来的用户需要生成新坐标
                            uidToPosition[it] = posGenerator.nextPosition()
                        }
                    }
                } else {
                    //无list全量
                    for (user in users) {
                        if (user.user != null) {
                            orgSeats.add(user.user!!.uid)
                        }
                    }
                    users.clear()
                    releasePositions(orgSeats, changedSeats)
                }
            }
            false -> {
                //非全量：清空用户并释放位置
                for (user in users) {
                    if (user.user != null) {
                        orgSeats.add(user.user!!.uid)
                    }
                }
                users.clear()
                releasePositions(orgSeats, changedSeats)
            }
        }
        return orgSeats
    }

    /**
     * Copies the list by writing it into a Parcel, rewinding to position 0 and reading it back
     * with ProomUser's class loader, so callers get new objects and their edits do not reach the
     * stored users.
     */
    fun copyUsers(src: List<ProomUser>): List<ProomUser> {
        val parcel = Parcel.obtain()
        parcel.writeList(src)
        parcel.setDataPosition(0)
        val copied = parcel.readArrayList(ProomUser::class.java.classLoader) as List<ProomUser>
        parcel.recycle()
        return copied
    }

    /**
     * Uids without a position are skipped; each released position is also appended to
     * changedSeats.
     */
    private fun releasePositions(orgSeats: ArrayList<String>, changedSeats: ArrayList<Int>) {
        for (uid in orgSeats) {
            val position = uidToPosition.remove(uid)
            position?.let {
                posGenerator.releasePosition(it)
                changedSeats.add(it)
            }
        }
    }

    fun notifyDataChanged() {
        for (obs in observers) {
            obs.onDataChanged()
        }
    }

    fun getUsersCopy(): List<ProomUser> = copyUsers(users)

    /**
     * 记录
     * uid -> 关注状态
     */
    fun updateFollowState(uid: String, state: Boolean):Boolean {
        if (mysteryOnlineMap[uid] == true) {
            followedMap[uid] = true
            return true
        }
        followedMap[uid] = state
        return state
    }

    fun getSeatOf(uid: String): String? = uidToSeat[uid]

    fun getFollowState(uid: String): Boolean? = followedMap[uid]

    /**
     * 获取除自己外的用户副本列表，并设置关注状态
     */
    fun getFollowableUsers(): List<ProomUser> {
        val ret = ArrayList<ProomUser>()
        val copied = copyUsers(users)
        val selfUid = UserUtilsLite.getUid()
        for (user in copied) {
            if (user.user != null && !TextUtils.equals(selfUid, user.user!!.getUid())) {
                ret.add(user)
                user.user!!.followed = followedMap[user.user!!.getUid()] ?: true
            }
        }
        return ret
    }

    /**
     * 获取原follow表
     */
    fun getFollowedMap(): HashMap<String, Boolean> = followedMap

    /**
     * The beans are the stored user objects, not copies.
     */
    fun getAnchorList(): List<AuchorBean> {
        val beans = ArrayList<AuchorBean>()
        for (user in users) {
            if (user.user != null) {
                beans.add(user.user!!)
            }
        }
        return beans
    }

    /**
     * The returned list is the live one that updateUsers clears and refills; getUsersCopy gives a
     * snapshot.
     */
    fun getUsers(): List<ProomUser> = users

    /**
     * Linear scan that returns the first user matching sameUser, or null.
     */
    fun findUser(uid: String): ProomUser? {
        for (user in users) {
            if (user.sameUser(uid)) {
                return user
            }
        }
        return null
    }

    fun putSeatLayoutRect(seat: String, rec: Rect) {
        seatLayoutRects[seat] = rec
    }

    /**
     * Returns a copy, or an empty Rect for an unknown seat, so callers may change the result
     * freely.
     */
    fun getSeatLayoutRect(seat: String): Rect {
        val rect = seatLayoutRects[seat]
        return if (rect != null) {
            Rect(rect)
        } else {
            Rect()
        }
    }

    /**
     * Unlike getSeatLayoutRect, this returns the stored instance itself, or null.
     */
    fun getSeatRect(seat: String) = seatRectData[seat]

    /**
     * Computes the bounding box of all seat rects. For example (0,0,10,10) and (20,5,30,40) give
     * (0,0,30,40). While the running box is still empty, the next rect replaces it instead of
     * being merged.
     */
    fun getSeatRectUnion(): Rect {
        val temp = Rect()
        for (seatRect in seatRectData.values.toTypedArray()) {
            if (temp.isEmpty) {
                temp.set(seatRect)
            } else {
                temp.left = min(temp.left, seatRect.left)
                temp.right = max(temp.right, seatRect.right)
                temp.top = min(temp.top, seatRect.top)
                temp.bottom = max(temp.bottom, seatRect.bottom)
            }
        }
        return temp
    }

    /**
     * The given Rect is stored by reference, so later changes to it by the caller show up here.
     */
    fun putSeatRect(seat: String, rec: Rect) {
        seatRectData[seat] = rec
    }

    fun getSeatIndex(seat: String) : Int? = seatIndexes[seat]

    fun getSeatOpenFlag(seat: String): Boolean? = seatOpenFlags[seat]

    fun getSeatLockFlag(seat: String): Boolean? = seatLockFlags[seat]

    fun putSeatState(seat: String, index: Int, open: Boolean, lock: Boolean) {
        seatIndexes[seat] = index
        seatOpenFlags[seat] = open
        seatLockFlags[seat] = lock
    }

    /**
     * 获取用户 位置
     */
    fun getOrAssignPosition(uid: String): Int? {
        if (uidToPosition[uid] == null) {
            uidToPosition[uid] = posGenerator.nextPosition()
        }
        return uidToPosition[uid]
    }

    /**
     * True only for ids recorded by addOwnerIds.
     */
    fun isOccupied(id: String): Boolean {
        return occupiedIds.contains(id)
    }

    fun isSyncKey(key: String): Boolean {
        return syncKeys.contains(key)
    }

    /**
     * Observers are dropped and the sync store is nulled, so resetSync must run again before sync
     * data can be stored. liveId, proomId and authorId are kept.
     */
    fun clear() {
        clearObservers()

        users.clear()
        uidToSeat.clear()
        followedMap.clear()
        mysteryOnlineMap.clear()

        seatRectData.clear()
        seatLayoutRects.clear()

        uidToPosition.clear()
        seatIndexes.clear()
        seatOpenFlags.clear()
        seatLockFlags.clear()

        posGenerator.reset()

        occupiedIds.clear()
        syncKeys.clear()

        rootJson = null
        syncData = null
    }
}
