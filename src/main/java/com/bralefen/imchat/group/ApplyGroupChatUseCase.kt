/*
 * Adapts the group join service to the UseCase form by passing an identity transform, so results
 * reach onResult unchanged.
 */
package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class ApplyGroupChatUseCase(private val service: GetService<ApplyGroupChatParams, ApplyGroupChatResult>) :
    UseCase<ApplyGroupChatResult, ApplyGroupChatParams>() {
    override fun execute(
        params: ApplyGroupChatParams,
        onResult: (Either<Failure, ApplyGroupChatResult>) -> Unit
    ) = service.execute(params, onResult, { it })
}
