package com.bralefen.home.notlike

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/** Tells the server that the user does not like a feed (PostNotLikeServiceImpl). */
interface PostNotLikeService {
    fun request(params: NotLikeParams, onResult: (Either<Failure, NotLikeResult>) -> Unit)
}
