package com.bralefen.guard.dialog.yuanzheng

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/**
 * The random expedition of userId in the room of authorId: whether one is under way, the banners,
 * and the ways of paying for one, kept in configList (by their sort). The result comes off the
 * main thread.
 */
class RandomExpeditionUseCase(private val userId: String?, private val authorId: String?) :
    UseCase<RandomExpeditionEntity, Any>() {

    var configList: List<RandomExpeditionConfig> = emptyList()
        private set

    override fun execute(params: Any?, onResult: (Either<Failure, RandomExpeditionEntity>) -> Unit) {
        VirtualGuardNet.requestRandomExpeditionEntity(userId ?: "", authorId ?: "", object : ModelRequestListener<RandomExpeditionEntity> {
            override fun onAsyncResponse(entity: RandomExpeditionEntity?) {
                if (entity == null) {
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                configList = (entity.invadePayConfigList ?: emptyList()).sortedBy { it.sort }.map { RandomExpeditionConfig.of(it) }
                onResult(Either.Right(entity))
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: RandomExpeditionEntity?) {
                onResult(Either.Left(ErrorFailure(errno, msg)))
            }

            override fun onResponse(response: RandomExpeditionEntity?) {
            }
        })
    }
}
