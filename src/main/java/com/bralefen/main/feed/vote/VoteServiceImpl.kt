package com.bralefen.main.feed.vote

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.VoteParam
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * Sends a vote: the chosen option ids (joined by commas) of a vote in a feed. A refused vote
 * (ended, already voted, ...) comes back as an ErrorFailure with the server's code and message.
 */
object VoteServiceImpl {

    const val URL = "https://" + HttpConstant.HOST + "/vote/vote"

    fun vote(param: VoteParam, onResult: (Either<Failure, Unit>) -> Unit) {
        val request = JsonRequest(1, URL, object : JsonRequestListener {
            override fun onResponse(jsonObj: JSONObject?) {
                onResult(Either.Right(Unit))
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                onResult(Either.Left(ErrorFailure(errno, errmsg)))
            }
        })
        request.addPostParameter("voteid", param.voteId)
        request.addPostParameter("options", param.options)
        request.addPostParameter("relateid", param.feedId)
        HttpClient.addRequest(request)
    }
}
