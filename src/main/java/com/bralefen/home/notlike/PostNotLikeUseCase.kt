package com.bralefen.home.notlike

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/** Sends a "not like" through the service; the result comes back unchanged. */
class PostNotLikeUseCase(private val service: PostNotLikeService) : UseCase<NotLikeResult, NotLikeParams>() {

    override fun execute(params: NotLikeParams, callback: (Either<Failure, NotLikeResult>) -> Unit) {
        service.request(params, callback)
    }
}
