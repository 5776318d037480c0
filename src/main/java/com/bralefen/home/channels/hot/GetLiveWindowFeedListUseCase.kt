/*
 * Sends one GET request for a named live list, parsed as FocusData, and answers the callback with
 * an Either. Right wraps the answer's more flag, its offset and its live feeds. Left carries the
 * error message, or null when the answer was empty.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.FeedListWrapper
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/** Loads a page of the live list named by the live window (/feed/liveFeeds), for the live room it opens. */
class GetLiveWindowFeedListUseCase : UseCase<LiveWindowFeedList, LiveWindowFeedParam>() {

    override fun execute(params: LiveWindowFeedParam, callback: (Either<Failure, LiveWindowFeedList>) -> Unit) {
        val request = ModelAdapterRequest<FocusData>(0, HttpConstant.FEED.LIVE_FEEDS, object : ModelRequestListener<FocusData> {
            override fun onResponse(response: FocusData?) {
                if (response == null) {
                    // An empty answer is treated as a failure with no message.
                    callback(Either.Left(Failure.MsgFailure(null)))
                    return
                }
                // Feeds that are not LiveFeed are dropped, and a missing list becomes empty. The
                // more flag and offset still come from the answer, so the offset can run past the
                // feeds that are kept.
                val lives = response.feeds?.filterIsInstance<LiveFeed>() ?: emptyList()
                callback(Either.Right(LiveWindowFeedList(FeedListWrapper(response.more, response.offset, lives))))
            }

            // The async response is ignored; the answer is sent only from onResponse or onFailure.
            override fun onAsyncResponse(response: FocusData?) {
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, response: FocusData?) {
                callback(Either.Left(Failure.MsgFailure(errmsg)))
            }
        })
        request.setParser(FocusData.FocusDataParser())
        request.addGetParameter("name", params.listName)
        // With no offset, the request starts at "0".
        request.addGetParameter("offset", params.offset ?: "0")
        HttpClient.addRequest(request)
    }
}
