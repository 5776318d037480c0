package com.bralefen.home.negativefeedback

import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.PostNotLikeServiceImpl
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import okhttp3.Response

/** Posts a "not like" through PostNotLikeServiceImpl; the result is the raw answer. */
object PostNotLikeUseCase : UseCase<Response, NotLikeParams>() {

    override fun execute(params: NotLikeParams, callback: (Either<Failure, Response>) -> Unit) {
        PostNotLikeServiceImpl.post(params, callback)
    }
}
