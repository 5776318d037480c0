package com.bralefen.home.notlike

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import org.json.JSONObject

/** POSTs relateid and authorid of the disliked feed to /feed/notLike. */
object PostNotLikeServiceImpl : PostNotLikeService {

    val URL = "https://" + HttpConstant.HOST + "/feed/notLike"

    override fun request(params: NotLikeParams, onResult: (Either<Failure, NotLikeResult>) -> Unit) {
        val request = JsonRequest(1, URL, object : JsonRequestListener {
            override fun onResponse(jsonObj: JSONObject?) {
                onResult(Either.Right(NotLikeResult()))
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                onResult(Either.Left(Failure.MsgFailure(errmsg)))
            }
        })
        request.addPostParameter("relateid", params.relateId ?: "")
        request.addPostParameter("authorid", params.authorId ?: "")
        HttpClient.addRequest(request)
    }
}
