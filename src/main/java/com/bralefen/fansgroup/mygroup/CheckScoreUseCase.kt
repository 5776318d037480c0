/*
 * Fetches a club card and reduces it to the club's level score, passing any failure through the
 * same callback unchanged.
 */
package com.bralefen.fansgroup.mygroup

import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class CheckScoreUseCase(private val service: GetService<GetPersonalFansGroupParams, ClubCardData>) :
    UseCase<Long, CheckScoreParams>() {
    override fun run(params: CheckScoreParams, onResult: (Either<Failure, Long>) -> Unit) {
        // uid becomes the anchor uid and myId the viewer uid.
        val clubCard = GetPersonalFansGroupParams(params.uid, params.myId)
        service.execute(clubCard, onResult) {
            it.club.level_score
        }
    }
}
