/*
 * Supplies wish item entities to a callback, wrapping them in Either.Right on both paths. Authors
 * trigger a ControlManager refresh keyed on the author task gift config and get the list once the
 * RefreshControlProcessor hands it over, while other users get the items WishItemControlProcessor
 * already holds.
 */
package com.bralefen.bossclub

import com.bralefen.bossclub.wish.my.modify.WishItemService
import com.bralefen.bossclub.wish.my.modify.entity.WishItemEntity
import com.bralefen.cloudcontrol.ControlManager
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

object WishItemServiceImpl : WishItemService {
    override fun execute(
        isAuthor: Boolean,
        onResult: (Either<Failure, List<WishItemEntity>>) -> Unit
    ) {
        if (isAuthor) {
            ControlManager.getInstance().refresh(
                mapOf(
                    "boss_club_author_task_gift_android" to RefreshControlProcessor {
                        onResult(Either.Right(it))
                    }
                ), true
            )
        } else
            onResult(Either.Right(WishItemControlProcessor.getWishItems()))
    }
}
