/*
 * Schedules a single delayed request built from a LiveFeed's callback value and logs whether it
 * succeeded or failed. The feed's isCallbackDone flag is the only guard against repeats: it is set
 * before the request is scheduled, so any later call for the same feed object returns early.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Params
import com.bralefen.network.LiveServiceNetX
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.LivingLog
import org.json.JSONObject

object WatchLiveCallback {

    fun tryMakeCallback(liveFeed: LiveFeed?) {
        LivingLog.i(
            "WatchLiveCallback",
            "tryMakeCallback() called with: liveFeed = ${liveFeed?.relateid} " +
                    "callback:${liveFeed?.callback}," +
                    "isCallbackDone:${liveFeed?.isCallbackDone}"
        )
        if (liveFeed == null) {
            return
        }
        // A feed whose callback was already scheduled stops here, whatever the result of that
        // earlier request was.
        if (liveFeed?.isCallbackDone == true) {
            return
        }
        val callback = liveFeed.callback
        if (callback?.isNotEmpty() == true) {
            // The flag is set when the request is scheduled, not when it answers, so calls during
            // the 5 s delay add nothing and a failed request is never retried.
            liveFeed.isCallbackDone = true
            // 延迟5s，直接请求
            ThreadUtils.postDelayed({
                val liveReq: LiveServiceNetX<JSONObject, Params> =
                    LiveServiceNetX(
                        callback,
                        { json: JSONObject -> json },
                        JSONObject::class.java
                    )
                // The request sends no parameters of its own, hence the empty NoParams object.
                liveReq.execute(
                    NoParams
                ) {
                    // The first lambda handles a failure and the second the parsed JSONObject;
                    // both only log.
                    it.fold(
                        { failure ->
                            LivingLog.e(
                                "WatchLiveCallback",
                                "callback:$callback failed,failure:$failure"
                            )
                        }
                    ) { json ->
                        LivingLog.i(
                            "WatchLiveCallback",
                            "callback:$callback successed,jsonObject:$json"
                        )
                    }
                }
            }, 5000)
        }
    }

    object NoParams : Params()
}
