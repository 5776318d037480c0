/*
 * Performs a join by handing the params to JoinService and passing its Either result straight to
 * onResult.
 */
package com.bralefen.bossclub.privilege.join

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.SingleRunUseCase

class JoinUseCase: SingleRunUseCase<JoinSuccess, JoinServiceParams>() {
    override fun run(params: JoinServiceParams, onResult: (Either<Failure, JoinSuccess>) -> Unit) {
        JoinService.execute(params, onResult)
    }
}
