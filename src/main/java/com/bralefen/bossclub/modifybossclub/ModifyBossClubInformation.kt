/*
 * A use case that renames a club by passing its params and result callback unchanged to the
 * BossClubModifyClubName service.
 */
package com.bralefen.bossclub.modifybossclub

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.lidroid.xutils.BaseBean

class ModifyBossClubInformation : UseCase<BaseBean, ModifyBossClubNameParams>() {

    public override fun execute(params: ModifyBossClubNameParams, onResult: (Either<Failure, BaseBean>) -> Unit) {
        BossClubModifyClubName.execute(params,onResult)
    }

}
