package com.bralefen.bossclub.task

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class BossClubTaskUseCase : UseCase<List<SealedBossClubTask>, TaskServiceParams>() {

    override fun run(params: TaskServiceParams, onResult: (Either<Failure, List<SealedBossClubTask>>) -> Unit) {
        // Runs the club task request and turns the parsed entity into list rows with mapTasks
        // before passing the result on.
        BossClubTaskService.execute(params) {
            onResult(it.map { result -> result.mapTasks() })
        }
    }

}
