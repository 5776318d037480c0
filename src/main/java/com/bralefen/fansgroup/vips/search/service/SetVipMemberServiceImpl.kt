/*
 * Assigns a VIP position to a member with a secured POST and reports the server's toast text
 * through onResult. On a transport failure the listener gives MsgFailure when the server sent a
 * message and NetworkConnection when it did not. A response carrying a "data" object yields a
 * Right built from its toast through the caller's transform.
 */
package com.bralefen.fansgroup.vips.search.service

import com.bralefen.fansgroup.vips.search.SetVipMemberResult
import com.bralefen.fansgroup.vips.search.SetVipMemberServiceParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import org.json.JSONObject

object SetVipMemberServiceImpl:GetService<SetVipMemberServiceParams, SetVipMemberResult> {
    private val url = "https://${HttpConstant.API_HOST}/Club/Vip/updateUser?f=wuye_android"
    override fun <T> execute(
        params: SetVipMemberServiceParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (SetVipMemberResult) -> T
    ) {
        val jsonRequestListener = object :JsonRequestListener{
            override fun onFailure(
                errorId: HttpError?,
                errno: Int,
                msg: String?,
                data: JSONObject?
            ) {
              onResult(Either.Left(if (msg==null)Failure.NetworkConnection() else Failure.MsgFailure(msg)))
            }

            override fun onResponse(json: JSONObject?) {
                val data = json?.optJSONObject("data")
                data?.let {
                    val toast = it.optString("toast")
                    if (toast != null) {
                        onResult(Either.Right(transform(SetVipMemberResult(toast))))
                        // The early return keeps the fallback Left below from also being
                        // delivered, so onResult fires once per response.
                        return
                    }
                }
                // Reached when the response or its "data" object is missing.
                onResult(Either.Left(Failure.NetworkConnection()))
            }
        }
        HttpClient.send(SecurityPostJsonRequest(url,jsonRequestListener).apply {
            addSecurityPostParameter("uid",params.uid)
            // Position is sent one higher than the caller's value, the same shift as the member
            // search, so a caller's 0 goes out as 1.
            addSecurityPostParameter("position",params.position+1)
            addSecurityPostParameter("anchor_uid",params.anchorUid)
        })
    }
}
