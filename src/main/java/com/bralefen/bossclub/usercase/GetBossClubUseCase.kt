/*
 * Wraps the joined-club request as a UseCase: run passes its params and result callback unchanged
 * to BossClubMyJoined.execute and adds no logic of its own.
 */
package com.bralefen.bossclub.usercase

import com.bralefen.bossclub.joined.usercase.MyJoinedClubListData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

class GetBossClubUseCase : UseCase<MyJoinedClubListData, GetJoinedBossClubParams>() {

    override fun run(params: GetJoinedBossClubParams, onResult: (Either<Failure, MyJoinedClubListData>) -> Unit) {
        BossClubMyJoined.execute(params, onResult)
    }
}
