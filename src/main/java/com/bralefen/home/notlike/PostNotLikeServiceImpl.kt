/*
 * Posts a "not like" for one feed and reports the outcome as an Either. post builds the request,
 * and its listener keeps the answer's errno and errmsg in two fields that onAsyncResponse fills
 * and onResponse reads, so onResponse relies on that call coming first. request wraps post for
 * PostNotLikeService and gives a NotLikeResult instead of the raw answer.
 */
package com.bralefen.home.notlike

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.OriginalRequest
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import okhttp3.Response
import org.json.JSONObject

/** POSTs relateid and authorid of the disliked feed to /feed/notLike. */
object PostNotLikeServiceImpl : PostNotLikeService {

    val URL = "https://" + HttpConstant.HOST + "/feed/notLike"

    override fun request(params: NotLikeParams, onResult: (Either<Failure, NotLikeResult>) -> Unit) {
        post(params) { onResult(it.map { NotLikeResult() }) }
    }

    /** The POST itself; the answer comes back raw (negativefeedback.PostNotLikeUseCase reads it so). */
    fun post(params: NotLikeParams, onResult: (Either<Failure, Response>) -> Unit) {
        val request = OriginalRequest(1, URL, object : ModelRequestListener<Response> {
            // The answer's errno and errmsg, read off the main thread before onResponse.
            private var errno = -1
            private var errmsg: String? = null

            override fun onResponse(response: Response?) {
                // errno stays -1 when no answer body was read or it held no errno, so only an
                // explicit 0 counts as success.
                if (response == null || errno != 0) {
                    // A positive errno, e.g. 3, gives MsgFailure with the server's errmsg; -1 or
                    // any other value of 0 or below gives ServerError.
                    onResult(Either.Left(if (errno > 0) Failure.MsgFailure(errmsg) else Failure.ServerError()))
                    return
                }
                onResult(Either.Right(response))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: Response?) {
                onResult(Either.Left(Failure.MsgFailure(msg)))
            }

            override fun onAsyncResponse(t: Response?) {
                t?.let {
                    // peekBody reads a copy, so the body stays readable; a body that is not JSON
                    // leaves json null.
                    val json = runCatching { JSONObject(it.peekBody(Long.MAX_VALUE).string()) }.getOrNull()
                    errno = json?.optInt("errno", -1) ?: -1
                    errmsg = json?.optString("errmsg")
                }
            }
        })
        // A null id is sent as an empty parameter.
        request.addPostParameter("relateid", params.relateId ?: "")
        request.addPostParameter("authorid", params.authorId ?: "")
        HttpClient.addRequest(request)
    }
}
