/*
 * Runs MyWishService and hands the caller, through the onResult callback, either a MyWish built
 * from the returned entity or the service's failure.
 */
package com.bralefen.bossclub.wish.my

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class MyWishUseCase : UseCase<MyWish, MyWishService.Param>() {

    override fun run(params: MyWishService.Param, onResult: (Either<out Failure, MyWish>) -> Unit) {
        // A missing icon or description becomes an empty string and a missing gift id becomes "0";
        // num and targetNum become progress and max.
        MyWishService.execute(params) { either ->
            onResult(either.map { entity ->
                MyWish(
                    leftTime = entity.leftTime,
                    icon = entity.giftIcon ?: "",
                    wishDesc = entity.taskContent ?: "",
                    progress = MyWish.Progress(
                        max = entity.targetNum,
                        progress = entity.num
                    ),
                    percent = entity.getPercentage(),
                    giftId = entity.giftId ?: "0"
                )
            })
        }
    }
}
