/*
 * Sends the applyJoin request to the group host and reports the outcome through onResult. A JSON
 * body becomes an ApplyGroupChatResult, which goes through the caller's transform and is wrapped
 * in Either.Right. A failed request or a null body gives Either.Left with a ServerError.
 * Parameters are added after the listener is built and before HttpClient.addRequest queues the
 * request.
 */
package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class ApplyGroupChatServiceImpl : GetService<ApplyGroupChatParams, ApplyGroupChatResult> {
    override fun <T> execute(
        params: ApplyGroupChatParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ApplyGroupChatResult) -> T
    ) {
        val request: HttpRequest<JSONObject> = JsonRequest(
            0,
            "https://${HttpConstant.GROUP_HOST}/group/applyJoin",
            object : JsonRequestListener {
                // The error details are ignored, and every failure is reported as the same
                // ServerError.
                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    json: JSONObject?
                ) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(json: JSONObject?) {
                    val result = if (json != null) {
                        Either.Right(
                            transform(
                                ApplyGroupChatResult(
                                    json.optInt(
                                        "join_check",
                                        ApplyGroupChatResult.accepted
                                    )
                                )
                            )
                        )
                    } else {
                        Either.Left(Failure.ServerError())
                    }
                    onResult(result)
                }
            })
        // author and gid are added only when they are non-null, and traceid is always sent.
        params.author?.let { request.addGetParameter("author", it) }
        request.addGetParameter("traceid", params.traceid)
        params.gid?.let { request.addGetParameter("gid", it.toString()) }
        HttpClient.addRequest(request)
    }
}
