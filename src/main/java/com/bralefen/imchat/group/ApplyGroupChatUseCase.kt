package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

/**
 * Passes the service result straight through, using the identity transform.
 */
class ApplyGroupChatUseCase(private val service: GetService<ApplyGroupChatParams, ApplyGroupChatResult>) :
    UseCase() {
    override fun run(params: Any?, onResult: (Either<Failure, ApplyGroupChatResult>) -> Unit) {
        // The cast throws ClassCastException if params is anything other than
        // ApplyGroupChatParams, including null.
        run(params as ApplyGroupChatParams, onResult)
    }

    fun run(
        params: ApplyGroupChatParams,
        onResult: (Either<Failure, ApplyGroupChatResult>) -> Unit
    ) = service.run(params, onResult, { it })
}
