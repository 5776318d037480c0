/*
 * Runs one hot-feed page request. It turns the params into service params, calls the service, and
 * reshapes a successful response into a HotFeedResult. A failure passes through map unchanged to
 * onResult.
 */
package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.utils.LivingLog

class HotFeedUseCase(private val service: HotFeedService) : UseCase<HotFeedResult, HotFeedParams>() {

    override fun execute(params: HotFeedParams, onResult: (Either<Failure, HotFeedResult>) -> Unit) {
        val serviceParams = params.asServiceParams()
        LivingLog.i(TAG, "params:$serviceParams")

        service.request(serviceParams
        ) { result ->
            val result = result.map { data ->
                val feeds = if (params.hasOffset()) {
                    filterNewFeeds(params.currentFeeds, data.feeds ?: emptyList())
                } else {
                    // A null feed list from the response becomes an empty list.
                    data.feeds ?: emptyList()
                }
                HotFeedResult(
                    data.more,
                    data.offset,
                    feeds,
                    "tuijian" == data.hotPosition
                )
            }
            onResult.invoke(result)
        }
    }

    companion object {
        private const val TAG = "HotFeedUseCase"
    }
}
