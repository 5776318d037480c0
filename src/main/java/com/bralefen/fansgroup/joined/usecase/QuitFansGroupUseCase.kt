package com.bralefen.fansgroup.joined.usecase

import com.bralefen.fansgroup.joined.service.QuitGroupService
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

/**
 * Quits one fans group; the result carries the server's toast and the next list offset.
 */
class QuitFansGroupUseCase(private val service: QuitGroupService) :
    UseCase<QuitGroupService.Result, QuitFansGroupParams>() {
    override fun run(params: QuitFansGroupParams, onResult: (Either<Failure, QuitGroupService.Result>) -> Unit) {
        service.execute(QuitGroupService.Params(params.clubId, params.offset), onResult)
    }
}
