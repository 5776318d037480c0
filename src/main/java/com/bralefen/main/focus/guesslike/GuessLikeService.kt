/*
 * A single instance, made only by the companion since the constructor is private, gives the base
 * request class the guess-live path, the focus-data parser and FocusData.
 */
package com.bralefen.main.focus.guesslike

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/** Loads pages of "guess you like" lives (/feed/newguesslive). */
class GuessLikeService private constructor() : LiveServiceNet<FocusData, GuessLikeParams>(
    HttpConstant.FEED.NEWGUESSLIVE,
    { GuessLikeUseCaseKt.parseFocusData(it) },
    FocusData::class.java
) {
    fun load(params: GuessLikeParams, onResult: (Either<Failure, FocusData>) -> Unit) = request(params, onResult)

    companion object {
        // JvmStatic gives Java callers a static getInstance().
        @JvmStatic
        val instance = GuessLikeService()
    }
}
