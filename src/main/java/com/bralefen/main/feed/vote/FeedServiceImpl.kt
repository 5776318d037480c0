/*
 * Fetches a single feed with a GET request carrying the relate id, parses it with BaseFocusFeed's
 * focus-feed parser, and reports the outcome through onResult as an Either.
 */
package com.bralefen.main.feed.vote

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.ModelRequestListener

/** Reads one feed by its relate id; a refused read comes back as an ErrorFailure with the server's code. */
object FeedServiceImpl {

    fun getFeed(relateId: String, onResult: (Either<Failure, BaseFocusFeed>) -> Unit) {
        val listener = object : ModelRequestListener<BaseFocusFeed> {
            override fun onResponse(response: BaseFocusFeed?) {
                // A success with no parsed body still counts as a failure for callers, coded -1
                // with no message.
                if (response == null) {
                    onResult(Either.Left(ErrorFailure(-1, null)))
                } else {
                    onResult(Either.Right(response))
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: BaseFocusFeed?) {
                // Passes the network layer's errno and message through unchanged.
                onResult(Either.Left(ErrorFailure(errno, msg)))
            }

            // Only onResponse and onFailure report, so this callback adds no result.
            override fun onAsyncResponse(response: BaseFocusFeed?) {
            }
        }
        val request = ModelAdapterRequestLite<BaseFocusFeed>(0, HttpConstant.FEED.GetFeed, listener,
                IParser { BaseFocusFeed.FocusFeedParser().parse(it) })
        request.setTargetClass(BaseFocusFeed::class.java)
        request.addGetParameter("relateid", relateId)
        // Queueing comes last, after every parameter is set; the result arrives later through the
        // listener.
        HttpClient.addRequest(request)
    }
}
