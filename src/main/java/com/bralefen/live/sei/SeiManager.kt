/*
 * Builds outgoing SEI payloads and parses incoming ones. Each payload is a gzip-compressed UTF-8
 * JSON object whose top-level keys are numeric bean types written as strings. Local state lives in
 * SeiBean objects: a type 0 main bean with platform and version, a type 2 face bean filled by
 * putFacePoints, per-type beans in seiBeans, and type 3 link beans stored per uid. The build
 * methods pack these beans, stamp the main bean with the current time and clear the face bean's
 * send flag once its data is packed. The parse methods decode on background coroutines, update
 * beanMap or linkBeans, and report each change to dispatchSei on the main thread; clear() cancels
 * parsing and empties the maps.
 */
package com.bralefen.live.sei

import android.graphics.PointF
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpUtilsLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant
import java.text.DecimalFormat
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SeiManager private constructor() {

    private var faceInterval = 0
    /**
     * Indices of the three face points that are sent. Since 89 must be a valid index,
     * putFacePoints writes them only when it gets at least 90 points.
     */
    private val faceIndexes = listOf(39, 57, 89)

    private var mainBean: SeiBean
    private var faceBean: SeiBean
    /**
     * Outgoing beans keyed by type. buildSeiBytes packs each entry whose needSend is set and whose
     * data is non-empty, and init registers mainBean here as type 0.
     */
    private val seiBeans = HashMap<Int, SeiBean>()
    /**
     * Read only under key 3, by buildLinkSeiBytes, which returns null when that entry is absent.
     */
    private val bodyBeans = HashMap<Int, SeiBean>()
    private var parseJob: Job?=null
    /**
     * Parent of every parse coroutine. As a SupervisorJob, a failing child does not cancel its
     * siblings.
     */
    private val parseJobs = SupervisorJob()
    /**
     * Latest incoming non-link data per type. parseSei writes it under a lock on this map, and
     * clear() takes the same lock.
     */
    val beanMap = HashMap<Int, SeiBean>()
    /**
     * Concurrent because parse coroutines on Dispatchers.Default and the build methods both change
     * it.
     */
    private val linkBeans = ConcurrentHashMap<String,SeiBean>()


    var dispatchSei: DispatchSei? = null

    companion object {
        private var instance: SeiManager? = null

        @JvmStatic
        @Synchronized
        fun getShared() = run {
            if (instance == null) {
                instance = SeiManager()
            }
            instance
        }
    }

    init {
        loadFaceInterval()
        mainBean = getOrCreateBean(0)
        mainBean.apply {
            v++
            d.put("p", "android")
            d.put("v", v)
        }
        // Kept out of seiBeans, so both build methods add it separately and can mark it sent.
        faceBean = SeiBean().also {
            it.t = 2
            it.needSend = false
        }
    }

    private fun loadFaceInterval() {
        // The stored value is scaled by 15, so a stored 2 gives 30. A stored zero falls back to
        // 225, which equals the default 15 times 15.
        faceInterval = PreferenceManagerLite.getInt("sei_face_interval", 15) * 15
        if(faceInterval ==0){
            faceInterval = 225
        }
    }

    private val faceFormat = DecimalFormat("0.0000")
    fun putFacePoints(fs: Array<PointF>?, w: Int, h: Int) {

        // Set first, so even the cleared cases below are sent on the next build.
        faceBean.needSend = true
        // A zero width or height would make the division below meaningless, so fc is set to 0 and
        // f is removed.
        if (w == 0 || h == 0) {
            faceBean.d.put("fc", 0)
            faceBean.d.remove("f")
            return
        }
        fs?.let {
            val fb = StringBuffer()
            // With fewer than 90 points the loop is skipped, and f is stored as an empty string
            // with fc 1.
            if (faceIndexes[2] < it.size) {
                for (i in faceIndexes.indices) {
                    if (i > 0)
                        fb.append(",")
                    // Each coordinate is divided by the frame size, formatted to four decimals and
                    // stripped of its first two characters. For example, x 360 on width 720 gives
                    // 0.5000 and then 5000. The six numbers are joined as x,y,x,y,x,y.
                    val x = faceFormat.format(it[faceIndexes[i]].x / w).substring(2)
                    val y = faceFormat.format( it[faceIndexes[i]].y / h).substring(2)
                    fb.append(x)
                    fb.append(",")
                    fb.append(y)
                }
            }
            faceBean.d.put("fc", 1)
            // JSONObject.put returns the object itself, never null, so this return is taken
            // whenever fs is non-null. The reset below therefore runs only when fs is null.
            faceBean.d.put("f", fb.toString())?.let { return }
        }
        faceBean.d.put("fc", 0)
        faceBean.d.remove("f")
    }


    fun putSeiBean(seiBean: SeiBean?) {
        seiBean?: return
        // an existing bean takes over the new data; a new bean is only stored
        val old = seiBeans[seiBean.t]?.also { it.d = seiBean.d } ?: seiBeans.put(seiBean.t, seiBean) ?: return
        // Reached only when a bean of this type already existed. The bumped version is written
        // into the new data object, so v 3 becomes 4 and d gets "v":4.
        old.v++
        old.d.put("v", old.v)
    }

    fun buildLinkSeiBytes():ByteArray?{
        try {
            val mainObject = JSONObject()
            val array = JSONObject()
            val body = bodyBeans[3]?:null
            body?.let {
                it.updateFps()
                val d = it.d
                // && binds tighter than ||, so a pending face update alone is enough to gather the
                // link data.
                if (it.needSend && d != null && d.length() > 0 || faceBean.needSend) {

                    // Uids still in linkUidSet are copied into the payload, and the rest are
                    // removed, which ConcurrentHashMap allows during iteration. For the local uid,
                    // key 2 is removed from its data after that data was added.
                    linkBeans.forEach{ entry->
                        val uid = entry.key
                        if(HostInConstant.linkUidSet.contains(uid)){
                            val linkSei = entry.value
                            array.put(uid,linkSei.d)
                            if(TextUtils.equals(uid, UserUtilsLite.getUid())){
                                linkSei.d.remove("2")
                            }
                        }else{
                            LogManagerLite.getInstance().i("linksei","sendLinksei remove uid="+uid)
                            linkBeans.remove(entry.key)
                        }

                    }


                    mainBean.d.put("t", HttpUtilsLite.currentTime())
                    // The timestamped main data, and the face data below, go into the body bean's
                    // data under their type keys, not into the returned object.
                    it.d.put(mainBean.t.toString(), mainBean.d)
                }
                if (faceBean.needSend) {
                    faceBean.d?.let { faceData ->
                        if (faceData.length() > 0) {
                            it.d.put(faceBean.t.toString(), faceBean.d)
                            markFaceBeanSent()
                        }
                    }
                }
                // Only link data is returned, shaped as {"3": {uid: data}}. If no uid is still in
                // the set, the method returns null.
                if(array.length()>0){
                    mainObject.put(3.toString(),array)
                    val seiString = mainObject.toString()
                    return FileUtilsLite.gzipString(seiString, "utf-8")
                }

            }

        }catch (e:Exception){
            e.printStackTrace()
        }
        return null

    }

    fun buildSeiBytes() : ByteArray?{
        try {
            val iterator = seiBeans.iterator()
            val mainObject = JSONObject()
            while (iterator.hasNext()) {
                val sb = iterator.next().value
                sb.updateFps()
                // && binds tighter than ||, so all three conditions must hold.
                if (sb.needSend && sb.d != null && sb.d.length() > 0) {
                    mainObject.put(sb.t.toString(), sb.d)
                }
            }
            if (faceBean.needSend) {
                faceBean.d?.let {
                    if (it.length() > 0) {
                        mainObject.put(faceBean.t.toString(), faceBean.d)
                        // Once packed, the face bean is skipped by later builds until
                        // putFacePoints sets needSend again.
                        markFaceBeanSent()
                    }
                }
            }
            if (mainObject.length() > 0) {
                // The main data gets the send time and is written last under key 0, so it replaces
                // any entry the loop wrote for mainBean.
                mainBean.d?.let {
                    it.put("t", HttpUtilsLite.currentTime())
                    mainObject.put(mainBean.t.toString(), it)
                }
                val seiString = mainObject.toString()
                return FileUtilsLite.gzipString(seiString, "utf-8")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }


    fun getOrCreateBean(type: Int): SeiBean {
        var bean = seiBeans[type]
        if (bean == null) {
            bean = SeiBean().also{
                it.t = type
                seiBeans[type] = it
            }
            // New beans are registered under their type with currFps -1. Once clear() has removed
            // type 0, a call with 0 creates a bean distinct from mainBean.
            bean.currFps = -1
        }
        return bean
    }



    //链麦
    fun parseLinkSei(uid:String,byteArray: ByteArray?){
        // Each call starts a new job and overwrites parseJob; clear() cancels every running
        // parse job.
        parseJob = GlobalScope.launch(Dispatchers.Default + parseJobs) {
            try {
                // If the sender is no longer in linkUidSet, its bean is dropped and its payload is
                // ignored.
                if(!HostInConstant.linkUidSet.contains(uid)){
                    LogManagerLite.getInstance().i("linksei","parseLinkSeiBean remove uid="+uid)
                    linkBeans.remove(uid)
                    return@launch
                }
                val jsonStr = FileUtilsLite.gunzipString(byteArray, "utf-8")
                val mainObject = JSONObject(jsonStr)
                val mainIterator = mainObject.keys()
                while (mainIterator.hasNext()) {
                    val key = mainIterator.next()
                    val obj = mainObject.optJSONObject(key)?:continue
                    // A non-numeric key throws here, and the catch below then abandons the rest of
                    // the payload.
                    val type = key.toInt()

                    when (type) {
                        3 -> {
                            val objIter3 = obj.keys()
                            while (objIter3.hasNext()) {
                                val uidTemp = objIter3.next()
                                // Only the sender's own entry is taken; entries for other uids are
                                // skipped.
                                if(TextUtils.equals(uidTemp,uid)){
                                    val linkObject = obj.optJSONObject(uidTemp)
                                    linkObject?.let {
                                        var seiBean = linkBeans[uidTemp]
                                        // A missing version reads as -1. No version comparison is
                                        // made, so every message replaces the stored data.
                                        val ts = it.optLong("v", -1)
                                        if (seiBean == null) {
                                            seiBean = SeiBean().also {
                                                it.t = type
                                                it.uid = uidTemp
                                                linkBeans[uidTemp] = it
                                            }
                                        }
                                        seiBean?.let { it1 ->
                                            linkObject.remove("2")
                                            it1.d = linkObject
                                            it1.v = ts
                                            // The callback runs on the main thread, and this
                                            // coroutine waits for it before reading the next key.
                                            withContext(Dispatchers.Main){
                                                dispatchSei?.onSei(key.toInt(), it1)
                                            }
                                        }


                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }




    fun parseSei(streamId:String?,sei: ByteArray?) {
        parseJob = GlobalScope.launch(Dispatchers.Default + parseJobs) {
            try {
                val jsonStr = FileUtilsLite.gunzipString(sei, "utf-8")
                val mainObject = JSONObject(jsonStr)
                val mainIterator = mainObject.keys()
                while (mainIterator.hasNext()) {
                    val key = mainIterator.next()
                    val obj = mainObject.optJSONObject(key)?:continue
                    val type = key.toInt()
                    when (type) {
                        // Unlike parseLinkSei, entries are taken for every uid. linkUidSet is not
                        // checked, and key 2 is kept.
                        3 -> {
                            val objIter3 = obj.keys()
                            while (objIter3.hasNext()) {
                                val uid = objIter3.next()
                                val linkObject = obj.optJSONObject(uid)
                                linkObject?.let {
                                    val ts = it.optLong("v", -1)
                                    var seiBean = linkBeans[uid]
                                    if (seiBean == null) {
                                        seiBean = SeiBean().also {
                                            it.t = type
                                            it.uid = uid
                                            linkBeans[uid] = it
                                        }
                                    }
                                    seiBean?.let { it1 ->
                                        it1.d = linkObject
                                        it1.v = ts
                                        withContext(Dispatchers.Main){
                                            dispatchSei?.onSei(key.toInt(), it1)
                                        }
                                    }


                                }
                            }
                        }
                        else -> {
                            val ts = obj.optLong("v", -1)
                            var updated: SeiBean? = null
                            // Lookup, creation and update happen under the beanMap lock because
                            // several parse coroutines may run at once. The callback is made only
                            // after the lock is released.
                            synchronized(beanMap) {
                                var seiBean = beanMap[type]
                                if (seiBean == null) {
                                    seiBean = SeiBean().also {
                                        it.t = type
                                        beanMap[type] = it
                                    }
                                }
                                seiBean?.let {
                                    // Only a strictly newer version replaces the data: with 5
                                    // stored, an incoming 5 is ignored and an incoming 6 is taken.
                                    if (it.v < ts) {
                                        it.d = obj
                                        it.v = ts
                                        updated = it
                                    }
                                }
                            }
                            updated?.let {
                                withContext(Dispatchers.Main){
                                    dispatchSei?.onSei(key.toInt(), it)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun clear() {
        parseJob?.cancel()
        // cancelChildren stops the running parses but leaves parseJobs active, so later launches
        // still run.
        parseJobs.cancelChildren()
        synchronized(beanMap) {
            beanMap.clear()
        }
        linkBeans.clear()
        // mainBean and faceBean keep their state, but mainBean is no longer in seiBeans after
        // this.
        seiBeans.clear()
        // The shared set is emptied too, so the build and parse methods drop all link data until
        // uids are added again.
        HostInConstant.linkUidSet.clear()
    }


    /**
     * Called on the main thread with the numeric type key and the updated bean.
     */
    interface DispatchSei {
        fun onSei(type: Int, bean: SeiBean)
    }

    /**
     * Used by both build methods after face data is packed.
     */
    fun markFaceBeanSent() {
        faceBean.needSend = false
    }
}
