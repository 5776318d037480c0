/*
 * Calls the shared SetWishService and passes its result to onResult, mapping the Unit success to
 * SetWishSuccess.instance because the response carries no data.
 */
package com.bralefen.bossclub.wish.my.modify

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class SetWishUseCase : UseCase<SetWishSuccess, SetWishService.Params>() {
    override fun run(params: SetWishService.Params, onResult: (Either<Failure, SetWishSuccess>) -> Unit) {
        SetWishService.instance.execute(params) {
            onResult(it.map { SetWishSuccess.instance })
        }
    }
}
