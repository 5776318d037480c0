package com.bralefen.staggeredfeed.sub.pk

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * Loads the next page of PK lives (the PK square list) from the params' offset; the page holds
 * the lives, the next offset and whether more follow.
 */
class PKUseCase : UseCase<FocusData, PKUseCaseParams>() {

    override fun execute(params: PKUseCaseParams, callback: (Either<Failure, FocusData>) -> Unit) {
        val request = ModelAdapterRequest<FocusData>(
            0,
            HttpConstant.PKSquare.SQUARE_LIST,
            object : ModelRequestListener<FocusData> {
                override fun onFailure(e: HttpError?, errno: Int, errmsg: String?, b: FocusData?) {
                    callback(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(b: FocusData?) {
                    if (b == null) {
                        callback(Either.Left(Failure.ServerError()))
                    } else {
                        callback(Either.Right(b))
                    }
                }

                override fun onAsyncResponse(b: FocusData?) {
                }
            },
            FocusData.FocusDataParser()
        )
        if (params.offset.isNotEmpty()) {
            request.addGetParameter("offset", params.offset)
        }
        request.addGetParameter("num", PAGE_SIZE.toString())
        HttpClient.send(request)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

/**
 * The PK square lists each PK as its two anchors' lives one after the other, left seat first:
 * first holds the left seats' lives, second the right seats'.
 */
fun splitPkFeeds(feeds: List<BaseFeed>): Pair<List<BaseFeed>, List<BaseFeed>> {
    val left = ArrayList<BaseFeed>()
    val right = ArrayList<BaseFeed>()
    feeds.forEachIndexed { i, feed -> if (i % 2 == 0) left.add(feed) else right.add(feed) }
    return Pair(left, right)
}
