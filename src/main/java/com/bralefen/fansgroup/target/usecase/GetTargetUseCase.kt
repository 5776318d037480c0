package com.bralefen.fansgroup.target.usecase

import com.bralefen.fansgroup.target.FansGroupTargetItem
import com.bralefen.fansgroup.target.service.GetTargetService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/**
 * Loads the fans group target page: the header, the tasks and the rule text, as list rows.
 */
class GetTargetUseCase(private val service: GetTargetService) : UseCase<GetTargetUseCase.Result, GetTargetUseCase.Param>() {

    /** isTargetFansGroup: the viewer looks at someone else's group. */
    data class Param(
        val anchorId: String,
        val uid: String,
        val fromTaskGiftDialog: Boolean,
        val isTargetFansGroup: Boolean
    )

    data class Result(val items: List<FansGroupTargetItem>)

    override fun run(params: Param, onResult: (Either<Failure, Result>) -> Unit) {
        service.execute(params, onResult)
    }
}
