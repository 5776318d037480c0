/*
 * Header inputs: tag, source, and a callback that receives either the follow result or a failure.
 */
package com.bralefen.feeds.mvvm

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

data class HeaderParams constructor(
    val tag:String,
    val from: String,
    val onFollowResult: (Either<Failure, LinearFollowResult>) -> Unit
)
