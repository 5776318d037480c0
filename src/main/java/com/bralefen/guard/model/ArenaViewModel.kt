/*
 * Holds arena battle state for the UI. prepare fetches the preparation info into prepareInfo.
 * fight compares the ticket price with the wallet balance and either hands the decision back to
 * the caller or starts the battle directly. doFight sends the fight request with the prepared
 * payAmount and posts the parsed result to fightInfo. fight and doFight both do nothing while
 * prepareInfo is null, so prepare must succeed first.
 */
package com.bralefen.guard.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.engine.utils.JSONUtils
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.guard.dialog.bean.ArenaEndInfo
import com.bralefen.guard.dialog.bean.ArenaFightInfo
import com.bralefen.guard.dialog.bean.ArenaPrepareInfo
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonAsyncRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.WalletManager

import org.json.JSONObject

/**
 *  竞技场VM
 */
class ArenaViewModel: ViewModel() {
    /**
     * Both LiveData objects are handed out as mutable through the getters below, so observers
     * outside this class can also write to them.
     */
    private val prepareInfo = MutableLiveData<ArenaPrepareInfo>()
    private val fightInfo = MutableLiveData<ArenaFightInfo>()
    fun getPrepareInfo(): MutableLiveData<ArenaPrepareInfo> {
        return prepareInfo
    }

    fun getFightInfo(): MutableLiveData<ArenaFightInfo> {
        return fightInfo
    }

    /**
     * 请求准备数据
     */
    fun prepare(defendId: String, revenge: Boolean, prepareUICallback: RequestUICallback) {
        // The done callback is invoked right away, before the request is even sent.
        prepareUICallback.getDoneCallback()?.invoke()
        VirtualGuardNet.requestArenaPrepare(defendId, revenge, object : ModelRequestListener<ArenaPrepareInfo> {
            override fun onAsyncResponse(response: ArenaPrepareInfo?) {

            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: ArenaPrepareInfo?) {
                prepareUICallback.getResultCallback()?.invoke(false, msg)
            }

            override fun onResponse(response: ArenaPrepareInfo?) {
                if (response != null) {
                    prepareUICallback.getResultCallback()?.invoke(true, null)
                    // The result callback runs before prepareInfo is updated, so anything it reads
                    // from prepareInfo still holds the previous value.
                    prepareInfo.value = response
                } else {
                    prepareUICallback.getResultCallback()?.invoke(false, "数据为空")
                }
            }
        })
        // 更新余额
        MyWalletCache.getInstance().refresh()
    }

    /**
     * 发起战斗，需要购票时先检查余额
     */
    fun fight(
        defendId: String,
        revenge: Boolean,
        fightId: String?,
        month: String?,
        arenaFightCheck:(Boolean, Long) -> Unit,
        fightUICallback: RequestUICallback,
    ) {
        val data = prepareInfo.value
        data?.let {
            // doFight is reached here only when payAmount is 0 or less. With payAmount 50 and a
            // balance of 30, arenaFightCheck gets (true, 50); with a balance of 80 it gets (false,
            // 50). In neither case does fight start the battle itself.
            if (data.payAmount > 0) {// 需要购票，则判断用户余额
                if (data.payAmount > WalletManager.getBalance(UserUtilsLite.getUid())) {
                    arenaFightCheck.invoke(true, data.payAmount)
                } else {
                    arenaFightCheck.invoke(false, data.payAmount)
                }
            } else {
                doFight(defendId, revenge, fightId, month, fightUICallback)
            }
        }
    }

    /**
     * 开始战斗
     */
    fun doFight(
        defendId: String,
        revenge: Boolean,
        fightId: String?,
        month: String?,
        fightUICallback: RequestUICallback,
    ) {
        val data = prepareInfo.value
        data?.let {
            fightUICallback.getDoneCallback()?.invoke()
            // The ticket price sent is the payAmount from the last prepare result, not a freshly
            // fetched one.
            VirtualGuardNet.requestRevengeFight(defendId, revenge, fightId, month, data.payAmount, object : JsonAsyncRequestListener {
                override fun onAsyncJsonResponse(jsonObject: JSONObject?) {
                    // 更新余额
                    MyWalletCache.getInstance().refresh()

                    // 更新数据
                    if (jsonObject != null) {
                        // This local shadows the outer data, so the prepare info is reached
                        // through it.
                        val data = jsonObject.optJSONObject("data")
                        if (data != null) {
                            val fightResult = ArenaFightInfo()
                            // 购票成功
                            if (it.payAmount > 0) {
                                fightResult.toastMsg = "购买成功"
                            }

                            fightResult.virtualPKInfo = ChatJsonUtils.parseVirtualPKInfo(data)
                            fightResult.endInfo = JSONUtils.fromJson(ArenaEndInfo::class.java, data.optString("endInfo"))
                            // postValue can be called from any thread. The result is published
                            // only when both parts parsed; otherwise fightInfo keeps its old
                            // value.
                            if (fightResult.virtualPKInfo != null && fightResult.endInfo != null) {
                                fightInfo.postValue(fightResult)
                            }
                        }
                    }
                }

                override fun onFailure(e: HttpError?, errno: Int, error: String?, jsonObject: JSONObject?) {
                    fightUICallback.getResultCallback()?.invoke(false, error)
                }

                override fun onResponse(jsonObject: JSONObject?) {
                    // Success is reported whenever a response arrives, even when parsing above
                    // found no usable data.
                    fightUICallback.getResultCallback()?.invoke(true, null)
                }

            })
        }
    }

}
