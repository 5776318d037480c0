/*
 * execute sends the anchor id to the network layer and reports the outcome through onResult. A
 * null body becomes a ServerError. Otherwise onGongingMessageList is rebuilt from
 * invadeMessageList before success is reported. A failed request carries its errno and message in
 * an ErrorFailure. onResponse reports nothing.
 */
package com.bralefen.guard.dialog.yuanzheng

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionInvadeMessage
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/**
 * The attack log of the random expedition under way in an anchor's room, with its count; the
 * server's lines go into onGongingMessageList. The result comes off the main thread.
 */
class RandomExpeditionOnGongUseCase : UseCase<RandomExpeditionInvadeMessage, RandomExpeditionOnGongParams>() {

    /**
     * When params is null, the request is sent with an empty author.
     */
    override fun execute(params: RandomExpeditionOnGongParams?, onResult: (Either<Failure, RandomExpeditionInvadeMessage>) -> Unit) {
        VirtualGuardNet.requestRandomExpeditionInvade(params?.author ?: "", object : ModelRequestListener<RandomExpeditionInvadeMessage> {
            override fun onAsyncResponse(message: RandomExpeditionInvadeMessage?) {
                if (message == null) {
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                // Clearing first means the list holds only lines copied from this response,
                // whatever it held before.
                message.onGongingMessageList.clear()
                // The lines keep the server's order. A null invadeMessageList leaves the list
                // empty but still reports success.
                message.invadeMessageList?.forEach {
                    message.onGongingMessageList.add(RandomExpeditionOnGongMessageItem().apply {
                        time = it.time
                        this.message = it.message
                        level = it.level
                    })
                }
                onResult(Either.Right(message))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: RandomExpeditionInvadeMessage?) {
                onResult(Either.Left(ErrorFailure(errno, msg)))
            }

            // Nothing is reported here. A result reaches onResult only from onAsyncResponse or
            // onFailure.
            override fun onResponse(response: RandomExpeditionInvadeMessage?) {
            }
        })
    }
}
