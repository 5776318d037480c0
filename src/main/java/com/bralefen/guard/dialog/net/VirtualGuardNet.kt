/*
 * Builds HTTP requests for the guard, PK and expedition endpoints in HttpConstant.VirtualPK and
 * hands each to HttpClient.addRequest. Each function picks JsonRequest or ModelRequest, adds its
 * arguments as query or post parameters, and leaves the response to the listener passed in. Some
 * return the HttpTask from addRequest so callers keep a handle, and the rest drop it. Three calls
 * add a dcsn parameter, made by joining the current uid, a second id and the current milliseconds.
 */
package com.bralefen.guard.dialog.net

import android.text.TextUtils
import com.bralefen.guard.dialog.bean.ArenaPrepareInfo
import com.bralefen.guard.dialog.bean.GuardInvadeBean
import com.bralefen.guard.dialog.bean.PKMessage
import com.bralefen.guard.dialog.bean.VirtualGuardInfo
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionEntity
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionInvadeMessage
import com.bralefen.guard.model.OccupiedUserList
import com.bralefen.guard.model.VirtualNoticeBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject
import java.util.HashMap

object VirtualGuardNet {


    /**
     * Sends author as a query parameter, and the parsed JSON goes to the listener.
     */
    fun requestAuthorInfo(
        author: String,
        jsonRequestListener: JsonRequestListener
    ) {
        val request: HttpRequest<JSONObject> =
            JsonRequest(HttpConstant.VirtualPK.AUTHOR_INFO, jsonRequestListener)
        request.addGetParameter("author", author)
        HttpClient.addRequest(request)
    }

    /**
     * revenge is sent as the text "true" or "false" through toString.
     */
    fun requestArenaPrepare(
        defendId: String,
        revenge: Boolean,
        modelRequestListener: ModelRequestListener<ArenaPrepareInfo>
    ) {
        val request = ModelRequest(HttpConstant.VirtualPK.ARENA_PREPARE, modelRequestListener)
        request.addGetParameter("defendId", defendId)
        request.addGetParameter("revenge", revenge.toString())
        HttpClient.addRequest(request)
    }

    /**
     * Takes no parameters, and the task from addRequest is discarded, so callers keep no handle to
     * it.
     */
    fun requestPkConfig(jsonRequestListener: JsonRequestListener) {
        HttpClient.addRequest(JsonRequest(1, HttpConstant.VirtualPK.PK_CONFIG, jsonRequestListener))
    }

    fun requestPkRules(jsonRequestListener: JsonRequestListener) {
        val request: JsonRequest = JsonRequest(HttpConstant.VirtualPK.PK_RULES, jsonRequestListener)
        HttpClient.addRequest(request)
    }

    /**
     * Unlike the JSON calls above, this returns the task, and the response is parsed into
     * RandomExpeditionInvadeMessage.
     */
    fun requestRandomExpeditionInvade(author: String, jsonRequestListener: ModelRequestListener<RandomExpeditionInvadeMessage>): HttpTask {
        val request = ModelRequest(HttpConstant.VirtualPK.RANDOM_EXPEDITION_INVADE, jsonRequestListener)
        request.addGetParameter("author", author)
        return HttpClient.addRequest(request);
    }

    /**
     * queryUid goes in the post body, and the nullable listener is passed to ModelRequest as
     * given.
     */
    fun requestVirtualGuardInfo(
        queryUid: String,
        listener: ModelRequestListener<VirtualGuardInfo?>?
    ): HttpTask {
        val request: ModelRequest<VirtualGuardInfo> = ModelRequest<VirtualGuardInfo>(
            1,
            HttpConstant.VirtualPK.VIRTUAL_GUARD_INFO,
            listener
        )
        request.addPostParameter("queryUid", queryUid)
        return HttpClient.addRequest(request)
    }

    /**
     * author may be null and is added to the post body without a check.
     */
    fun requestGuardInvade(
        type: String,
        author: String?,
        modelRequestListener: ModelRequestListener<GuardInvadeBean>
    ): HttpTask {
        val request: ModelRequest<GuardInvadeBean> = ModelRequest(
            1,
            HttpConstant.VirtualPK.GUARD_INVADE,
            modelRequestListener
        )
        request.addPostParameter("type", type)
        request.addPostParameter("author", author)
        return HttpClient.addRequest(request)
    }

    /**
     * Sends no parameters and returns the task from addRequest.
     */
    fun requestVirtualNotice(
        jsonRequestListener: ModelRequestListener<VirtualNoticeBean>
    ): HttpTask {
        return HttpClient.addRequest(
            ModelRequest(
                HttpConstant.VirtualPK.VIRTUAL_NOTICE,
                jsonRequestListener
            )
        )
    }

    /**
     * OccupiedUseCase calls this only when author and uid are both non-empty, and both go in the
     * post body.
     */
    fun requestOccupiedUsers(
        author: String?, uid: String?, modelRequestListener: ModelRequestListener<OccupiedUserList>
    ): HttpTask {
        val request: ModelRequest<OccupiedUserList> =
            ModelRequest(1, HttpConstant.VirtualPK.OCCUPIED_USERS, modelRequestListener)
        request.addPostParameter("author", author)
        request.addPostParameter("uid", uid)
        return HttpClient.addRequest(request)
    }

    fun requestPkMessage(
        authorId: String,
        modelRequestListener: ModelRequestListener<PKMessage?>
    ): HttpTask {
        // The model type is nullable, so the listener may be handed a null PKMessage.
        val request: ModelRequest<PKMessage?> = ModelRequest(1, HttpConstant.VirtualPK.PK_MESSAGE, modelRequestListener)
        request.addPostParameter("author", authorId)
        return HttpClient.addRequest(request)
    }

    /**
     * uid and author are sent as query parameters, in that order.
     */
    fun requestRandomExpeditionEntity(uid: String, author: String,
                                      jsonRequestListener: ModelRequestListener<RandomExpeditionEntity>): HttpTask {
        val request = ModelRequest(HttpConstant.VirtualPK.RANDOM_EXPEDITION_ENTITY, jsonRequestListener)
        request.addGetParameter("uid", uid)
        request.addGetParameter("author", author)
        return HttpClient.addRequest(request)
    }

    fun requestPkStatus(jsonRequestListener: JsonRequestListener) {
        HttpClient.addRequest(JsonRequest(1, HttpConstant.VirtualPK.PK_STATUS, jsonRequestListener))
    }



    /**
     * dcsn is plain concatenation with no separator, e.g. uid "u1", author "a2" and 5000 ms give
     * "u1a25000", and the numeric arguments are sent as decimal text.
     */
    fun requestPayment(
        payId: String,
        amount: Int,
        author: String, payType: Int, randomType: Int,
        jsonRequestListener: JsonRequestListener
    ) {
        val request = JsonRequest(HttpConstant.VirtualPK.PAYMENT, jsonRequestListener)
        request.addGetParameter("dcsn", UserUtilsLite.getUid() + author + System.currentTimeMillis())
        request.addGetParameter("payId", payId)
        request.addGetParameter("amount", amount.toString())
        request.addGetParameter("author", author)
        request.addGetParameter("payType", payType.toString())
        request.addGetParameter("randomType", randomType.toString());
        HttpClient.addRequest(request)
    }

    /**
     * 发送入侵请求
     * @param receiver 被入侵者的uid
     * @param giftId 送的虚拟礼物id,没有就传空
     * @param invadeType 入侵方式的标识
     * @return null表示没送出去
     */
    fun sendInvadeRequest(
        receiver: String?,
        giftId: String?,
        payType: Int,
        feedId: String?,
        guardAuthor: String?,
        invadeType: Int,
        requestListener: JsonRequestListener
    ): HttpTask? {
        // A null or empty receiver returns null before anything is built or queued, which is the
        // null case in the @return note.
        if (receiver == null || receiver.isEmpty()) {
            return null
        }
        val map: MutableMap<String, String> = HashMap()
        // f is appended to the URL's query string through HttpUtils.appendParams, while the other
        // fields go in the post body.
        map["f"] = "wuye_android"
        val url: String = HttpUtils.appendParams(HttpConstant.VirtualPK.SEND_INVADE, map)
        val request: JsonRequest = JsonRequest(1, url, requestListener)
        request.addPostParameter(
            "dcsn",
            UserUtilsLite.getUid() + receiver + System.currentTimeMillis()
        )
        // giftId and guardAuthor are sent only when non-empty, while feedId is always added, even
        // when null.
        if (!TextUtils.isEmpty(giftId)) {
            request.addPostParameter("giftId", giftId)
        }
        request.addPostParameter("feedId", feedId)
        request.addPostParameter("receiver", receiver)
        request.addPostParameter("payType", payType.toString())
        request.addPostParameter(
            "invadeType",
            invadeType.toString()
        )
        if (!TextUtils.isEmpty(guardAuthor)) {
            request.addPostParameter("guardAuthor", guardAuthor)
        }
        // Retry is switched off for this request alone, and the other requests here leave the
        // client's setting untouched.
        request.setRetry(false)
        return HttpClient.addRequest(request)
    }

    /**
     * Query-string request that also carries a dcsn built from the uid, defendId and current
     * milliseconds.
     */
    fun requestRevengeFight(
        defendId: String, revenge: Boolean, fightId: String?,
        month: String?, amount: Long,
        jsonRequestListener: JsonRequestListener
    ) {
        val request: JsonRequest = JsonRequest(HttpConstant.VirtualPK.REVENGE_FIGHT, jsonRequestListener)
        request.addGetParameter("defendId", defendId)
        // fightId and month are added only when non-null, so an empty string is still sent, and
        // amount goes as decimal text.
        fightId?.let {
            request.addGetParameter("fightId", fightId)
        }
        month?.let {
            request.addGetParameter("month", month)
        }
        request.addGetParameter("revenge", revenge.toString())
        request.addGetParameter("dcsn", UserUtilsLite.getUid() + defendId + System.currentTimeMillis())
        request.addGetParameter("amount", amount.toString());

        HttpClient.addRequest(request)
    }


}
