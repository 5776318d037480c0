package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/** Loads one page of the hot channel (HotFeedServiceImpl). */
interface HotFeedService {
    fun request(params: HotFeedServiceParams, onResult: (Either<Failure, FocusData>) -> Unit)
}
