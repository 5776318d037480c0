/*
 * Calls the sync service with the given parameters and forwards its outcome to onResult, first
 * posting a successful result to the app event bus.
 */
package com.bralefen.knightgroup.fragment.anchor

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.manager.EventBusManager

/**
 * 同步圈宠列表数据，成功后通过事件总线发出结果
 */
class KnightAnchorSyncUseCase : UseCase<KnightAnchorSyncResult, KnightAnchorSyncParams>() {

    override fun run(
        params: KnightAnchorSyncParams,
        onResult: (Either<Failure, KnightAnchorSyncResult>) -> Unit
    ) {
        KnightAnchorSyncService(params) { either ->
            onResult(either.map { result ->
                if (result.success) {
                    EventBusManager.getInstance().getEventBus().post(result)
                }
                result
            })
        }
    }
}
