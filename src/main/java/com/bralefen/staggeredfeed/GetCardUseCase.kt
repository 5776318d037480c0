package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase

/**
 * Gets the banner cards of an ad position (the category's banner tag) as a [Cards] row. An empty
 * tag asks nothing and gives an empty row.
 */
class GetCardUseCase(private val service: GetServiceE<String, CardBean>) : UseCase<Cards, String>() {

    override fun execute(params: String, callback: (Either<Failure, Cards>) -> Unit) {
        if (params.isEmpty()) {
            callback(Either.Right(Cards(emptyList(), params)))
            return
        }
        service.execute(params) { result ->
            when (result) {
                is Either.Left -> callback(Either.Left(result.a))
                is Either.Right -> callback(Either.Right(Cards(result.b.cards ?: emptyList(), params)))
            }
        }
    }
}
