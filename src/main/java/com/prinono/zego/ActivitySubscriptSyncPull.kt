/*
 * Polls a configuration endpoint on a fixed timer for one author and relateId pair and passes each
 * result to a RequestManagerCallBack. One lazily created, synchronized instance holds the ids, the
 * callback, the timer and the latest request. start stores the ids and callback, then calls
 * startSync, whose TimerTask calls fetchConfig on each tick. stop cancels the timer and the
 * request and clears the callback, so start must be called again to resume. stopped and callback
 * are volatile so that listener callbacks on other threads see changes made by stop.
 */
package com.prinono.zego

import android.text.TextUtils
import com.didiglobal.booster.instrument.ShadowTimer
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.prinono.zego.LivingRoomRequestManager.RequestManagerCallBack
import com.prinono.zego.bean.LiveRoomConfigBean
import java.util.Timer
import java.util.TimerTask

class ActivitySubscriptSyncPull private constructor() {
    @Volatile
    var stopped: Boolean = false
        private set

    @Volatile
    var callback: RequestManagerCallBack? = null
        private set

    private var author: String? = ""
    private var relateId: String? = ""
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var httpTask: HttpTask? = null
    private var requestListener: ModelRequestListener<LiveRoomConfigBean>? = null
    private var intervalMillis: Long = 60 * 1000L
    private var startDelay: Long = 0

    companion object {
        val instance: ActivitySubscriptSyncPull by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { return@lazy ActivitySubscriptSyncPull() }
    }

    private fun setIds(author: String?, relateId: String?) {
        this.author = author
        this.relateId = relateId
    }

    @Synchronized
    fun start(author: String?,
              relateId: String?,
              callback: RequestManagerCallBack?) {
        setIds(author, relateId)
        this.callback = callback
        startSync()
    }

    @Synchronized
    fun fetchConfig() {
        // Ticks issue no request after stop or while either id is null or empty, but the timer
        // keeps firing.
        if (!stopped && !TextUtils.isEmpty(author) && !TextUtils.isEmpty(relateId)) {
            requestListener = object : ModelRequestListener<LiveRoomConfigBean> {
                override fun onAsyncResponse(bean: LiveRoomConfigBean?) {
                }

                override fun onFailure(error: HttpError, errorCode: Int, msg: String, bean: LiveRoomConfigBean?) {
                    // Once stop has run, callback is null, so a late failure is dropped here.
                    callback?.onRequestFailed()
                }

                override fun onResponse(bean: LiveRoomConfigBean?) {
                    // Drops a response that arrives after stop but before the listener is
                    // released.
                    if (stopped) {
                        return
                    }
                    callback?.onRequestSuccess(bean)
                }
            }

            val param = HashMap<String, String>()
            param["author"] = author ?: ""
            param["relateid"] = relateId ?: ""
            val getUrl: String = HttpUtils.buildUrl(HttpConstant.ACTIVITY.SUBSCRIPT, param)
            // Each tick overwrites httpTask without cancelling it, so startSync and stop can only
            // cancel the most recent request.
            httpTask = HttpClient.addRequest(ModelRequest(0, getUrl, requestListener))
        }
    }

    // Restarts the periodic pull, replacing any running timer.
    @Synchronized
    fun startSync() {
        // Clearing the flag first lets fetchConfig issue requests again after an earlier stop.
        stopped = false
        httpTask?.cancel()
        httpTask = null
        requestListener = null
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null

        timer = ShadowTimer("\u200bcom.link.zego.ActivitySubscriptSyncPull")
        timerTask = object: TimerTask() {
            override fun run() {
                fetchConfig()
            }
        }
        // Timer.schedule throws IllegalArgumentException for a period that is zero or negative, so
        // the period falls back to 60 000 ms.
        if (0L >= intervalMillis) {
            intervalMillis = 60 * 1000L
        }
        // With startDelay 0, the first fetch runs at once on the timer thread, then every
        // intervalMillis, for example every 60 s.
        timer?.schedule(timerTask, startDelay, intervalMillis)
    }

    @Synchronized
    fun stop() {
        // Set before anything is cancelled so that a response already in flight sees stopped and
        // skips onRequestSuccess.
        stopped = true
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null

        httpTask?.cancel()
        httpTask = null
        requestListener = null
        callback = null
    }
}
