/*
 * Use case that passes the delete params and the result callback, unchanged, to the shared
 * MyBossClubDel instance.
 */
package com.bralefen.bossclub.joined.usercase

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.lidroid.xutils.BaseBean

class DelBossClubUseCase: UseCase<BaseBean, MyBossClubDelParams>() {
    override fun execute(params: MyBossClubDelParams, onResult: (Either<Failure, BaseBean>) -> Unit) {
        MyBossClubDel.instance.execute(params,onResult)
    }
}
