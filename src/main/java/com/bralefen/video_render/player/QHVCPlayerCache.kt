/*
 * Starts a local caching server for video playback when the object is first used, rewrites play
 * URLs to go through it, and trims gift-level cache entries. getPlayUrl counts requests above the
 * Normal level. When the count reaches clearThreshold, it resets the count and calls
 * scheduleClear. scheduleClear drops pending handler work and posts doClearCache after clearDelay
 * seconds. doClearCache runs on JobWorker and sums the gift-level file sizes. It then removes
 * entries chosen by selectCachesToRemove until the excess over giftCacheSize megabytes is covered.
 */
package com.bralefen.video_render.player

import android.os.Handler
import android.util.Log
import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import com.bralefen.utils.MD5Util
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.video_render.engine.VideoRenderEngine
import com.qihoo.videocloud.api.QHVCNet
import net.renrira.videocloud.LocalServer
import java.io.File

object QHVCPlayerCache {

    /**
     * Compared by ordinal with the server's cache level, so Normal is 0 and Gift is 1.
     */
    enum class CACHE_LEVEL {
        Normal, Gift
    }

    private var cacheSize = 500
    /**
     * Megabytes, because doClearCache multiplies it by 1024*1024 to compare it with the summed
     * byte sizes.
     */
    private var giftCacheSize = 100
    private var clearThreshold = 20
    /**
     * Seconds, because scheduleClear multiplies it by 1000.
     */
    private var clearDelay = 5L

    private var requestCount = 0
    /**
     * Only the clearing timer runs on the render thread's looper, and the clearing work itself is
     * handed to JobWorker.
     */
    private val handler = Handler(VideoRenderEngine.renderThread.getLooper())

    init {
        QHVCNet.setLogLevel(2)
        val cacheDir = File(GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()),"videocache")
        cacheDir.mkdirs()
        val cachePath = cacheDir.absolutePath
        val extData: MutableMap<String, Any> = java.util.HashMap()
        extData["qhvc_net_param_cache_size"] = cacheSize
        if (!QHVCNet.startLocalServer(
                AppEnvLite.getContext(),
                cachePath,
                Utils.getDeviceId(),
                "bralefen",
                extData
            )
        ) {
            Log.e("QHVCNet", "QHVCNet初始化失败！")
            ToastUtils.showToast(AppEnvLite.getContext(), "QHVCNet初始化失败！")
        }
        // cacheSize is applied here at start-up; a later setCacheSize applies the new value to the
        // running server.
        QHVCNet.setCacheSize(cacheSize)

        //定时清理
        scheduleClear()
    }

    private fun doClearCache(){
        JobWorker.execute {
            val cacheList = QHVCNet.getALLCacheFileInfo()
            var giftLiveList = cacheList?.toList()?.filter { it.level == CACHE_LEVEL.Gift.ordinal }
            if (giftLiveList != null) {
                var giftSize = 0L
                for(info in giftLiveList){
                    giftSize += info.fileSize
                    LivingLog.logInfo("QHVCPlayerCache","cache level="+info.level+" id="+info.rid+" size="+info.fileSize)
                }
                // With a limit of 100, the threshold is 104857600 bytes, so gift files summing 120
                // MiB give an excess of 20 MiB.
                val needRemoveGiftSize = giftSize - (giftCacheSize*1024*1024)
                LivingLog.logInfo("QHVCPlayerCache","giftSize =${giftSize}  needRemoveGiftSize=${needRemoveGiftSize}")
                if(needRemoveGiftSize >0){
                    // The whole list is passed, and selectCachesToRemove applies the gift-level
                    // filter again itself.
                    val removeArray = selectCachesToRemove(cacheList,needRemoveGiftSize).toTypedArray()
                    QHVCNet.removeCacheFile(removeArray)
                }
            }
        }
    }

    /**
     * 选择需要移除的缓存
     */
    private fun selectCachesToRemove(cacheList: Array<LocalServer.FileCacheInfo>, size: Long): ArrayList<LocalServer.FileCacheInfo> {
        val needRemoveList = ArrayList<LocalServer.FileCacheInfo>()
        var needRemoveGiftSize = size
        val giftLiveList = cacheList.toList().filter { it.level == CACHE_LEVEL.Gift.ordinal }
        // Entries are taken in the order the server lists them, and the last one may overshoot.
        // For an excess of 20 MiB with files of 15 and 10 MiB, both are removed, 25 MiB in all.
        for(info in giftLiveList){
            needRemoveList.add(info)
            needRemoveGiftSize -= info.fileSize
            LivingLog.logInfo("QHVCPlayerCache","remove cache needRemoveGiftSize=${needRemoveGiftSize} level=" +
                    ""+info.level+" id="+info.rid+" size="+info.fileSize)
            if(needRemoveGiftSize <=0){
                break
            }
        }
        return needRemoveList
    }

    fun scheduleClear(){
        // Clearing every pending message keeps at most one clear queued, so repeated calls push
        // the deadline back instead of stacking runs.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ doClearCache() }, clearDelay*1000)
    }

    fun getGiftCacheSize(): Int {
        return giftCacheSize
    }

    fun getPlayUrl(rid:String,originUrl:String,level:Int):String{
        // Hashing rid gives every request for the same rid the same cache id.
        val id = MD5Util.md5String(rid)
        val newUrl = QHVCNet.getPlayUrl(
            id,
            originUrl,
            null,
            0, null, level
        )
        LivingLog.logInfo("QHVCPlayerCache","getPlayUrl level="+level+" rid="+rid+" id="+id+" url="+originUrl+" new="+newUrl)
        // With a threshold of 20, the 20th request above Normal resets the count to 0 and
        // reschedules clearing. Normal-level requests are never counted.
        if(level>CACHE_LEVEL.Normal.ordinal){
            requestCount++
            if(requestCount>=clearThreshold){
                requestCount = 0
                scheduleClear()
            }
        }
        return newUrl
    }

    fun setClearThreshold(value:Int){
        clearThreshold = value
    }

    fun setClearDelay(value:Long){
        clearDelay = value
    }

    fun setCacheSize(value:Int){
        cacheSize = value
        QHVCNet.setCacheSize(cacheSize)
    }

    /**
     * Takes effect at the next doClearCache run, with no immediate trimming.
     */
    fun setGiftCacheSize(value:Int){
        giftCacheSize = value
    }
}
