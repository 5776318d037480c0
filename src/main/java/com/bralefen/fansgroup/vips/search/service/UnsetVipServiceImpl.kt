/*
 * Removes a VIP position with a secured POST and reports the server's toast text through onResult,
 * using the same failure and response mapping as the assign-VIP service. Only the shifted position
 * and the anchor uid are sent, and no member uid is part of the request.
 */
package com.bralefen.fansgroup.vips.search.service

import com.bralefen.fansgroup.vips.search.UnsetVipParams
import com.bralefen.fansgroup.vips.search.UnsetVipResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import org.json.JSONObject

object UnsetVipServiceImpl :GetService<UnsetVipParams,UnsetVipResult>{
    private val url = "https://${HttpConstant.API_HOST}/Club/Vip/removeUser?f=wuye_android"
    override fun <T> execute(
        params: UnsetVipParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (UnsetVipResult) -> T
    ) {
        val jsonRequestListener = object :JsonRequestListener{
            override fun onFailure(errorId: HttpError?, errno: Int, msg: String?, data: JSONObject?) {
                onResult(Either.Left(if (msg==null)Failure.NetworkConnection() else Failure.MsgFailure(msg)))
            }

            override fun onResponse(json: JSONObject?) {
                val data = json?.optJSONObject("data")
                data?.let {
                    val toast = it.optString("toast")
                    if (toast != null) {
                        onResult(Either.Right(transform(UnsetVipResult(toast))))
                        // return@onResponse leaves only the listener method, so the
                        // NetworkConnection Left below is not sent after a success.
                        return@onResponse
                    }
                }
                // Any response without a "data" object, including a null json, ends here as a
                // NetworkConnection Left.
                onResult(Either.Left(Failure.NetworkConnection()))
            }
        }
        val request = SecurityPostJsonRequest(url,jsonRequestListener).apply {
            // Position goes out one higher than the caller's 0-based value, so 2 is sent as 3.
            addSecurityPostParameter("position",params.position+1)
            addSecurityPostParameter("anchor_uid",params.anchorUid)
        }
        HttpClient.send(request)
    }
}
