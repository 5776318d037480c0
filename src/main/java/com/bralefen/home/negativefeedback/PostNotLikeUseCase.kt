package com.bralefen.home.negativefeedback

import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.PostNotLikeServiceImpl
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.OriginalRequest
import okhttp3.Response

/** Posts a "not like" (same endpoint as PostNotLikeServiceImpl); the result is the raw answer. */
object PostNotLikeUseCase : UseCase<Response, NotLikeParams>() {

    override fun execute(params: NotLikeParams, callback: (Either<Failure, Response>) -> Unit) {
        val request = OriginalRequest(1, PostNotLikeServiceImpl.URL, object : ModelRequestListener<Response> {
            override fun onResponse(response: Response?) {
                if (response == null) {
                    callback(Either.Left(Failure.ServerError()))
                    return
                }
                response.close()
                callback(Either.Right(response))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: Response?) {
                callback(Either.Left(Failure.MsgFailure(msg)))
            }

            override fun onAsyncResponse(t: Response?) {
            }
        })
        request.addPostParameter("relateid", params.relateId ?: "")
        request.addPostParameter("authorid", params.authorId ?: "")
        HttpClient.addRequest(request)
    }
}
