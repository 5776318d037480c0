package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.view.payBean.PaymentMethod
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * The one-tap gift a host puts on the viewers' action bar: it is read from the host's sync data
 * ("external_gift") when a room opens, and sent as one normal gift to the host.
 */
class FastGiftManager private constructor() {

    interface FastGiftRequestCallback {
        /** Whether the room that asked is still the current one. */
        fun isSameRoom(roomId: String?): Boolean

        fun onFastGift(fastGift: FastGift?)
    }

    companion object {
        const val SYNC_KEY = "external_gift"
        const val FROM_FAST_GIFT = 1

        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FastGiftManager() }

        fun getInstance(): FastGiftManager = lazyInstance

        /** The gift in a sync answer: data.external_gift.data, or null when the host has none. */
        @JvmStatic
        fun parse(json: JSONObject?): FastGift? {
            val item = json?.optJSONObject("data")?.optJSONObject(SYNC_KEY) ?: return null
            if (!item.optBoolean("exists")) {
                return null
            }
            val data = item.optJSONObject("data") ?: return null
            val gift = Gson().fromJson(data.toString(), FastGift::class.java) ?: return null
            return if (gift.giftid.isNullOrEmpty()) null else gift
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Asks the host's sync data of the room for its fast gift; the answer is dropped once the room changed. */
    fun requestFastGift(anchorUid: String?, roomId: String?, syncId: String?, callback: FastGiftRequestCallback?) {
        if (anchorUid.isNullOrEmpty() || callback == null) {
            return
        }
        val key = JSONObject()
        key.put("key", SYNC_KEY)
        key.put("id", if (syncId.isNullOrEmpty()) anchorUid else syncId)
        key.put("v", 0)
        val body = JSONObject().put("data", JSONArray().put(key))
        val request = JsonPostRequest(HttpConstant.Sync.URL, object : JsonRequestListener {
            override fun onResponse(jsonObj: JSONObject?) {
                val gift = parse(jsonObj)
                mainHandler.post {
                    if (callback.isSameRoom(roomId)) {
                        callback.onFastGift(gift)
                    }
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
            }
        }, body.toString())
        HttpClient.addRequest(request)
    }

    /** Sends the fast gift once to the host of the live. */
    fun sendFastGift(activity: Activity?, gift: FastGift?, anchorUid: String?, liveId: String?) {
        if (activity == null || activity.isFinishing || gift == null || anchorUid.isNullOrEmpty()) {
            return
        }
        val model = GiftModel()
        model.giftid = gift.giftid
        model.icon = gift.icon
        model.amount = gift.amount
        val author = AuchorBean()
        author.uid = anchorUid
        GiftSendManager().sendNormalGift(model, FROM_FAST_GIFT, author, liveId, null,
                PaymentMethod.getBalanceType(), "", false, "")
    }
}
