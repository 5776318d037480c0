/*
 * Turns the entity into rows: one TaskToday always comes first, with one avatar string per rank
 * entry (empty when missing), then one TaskClub per process entry, with null texts defaulted to
 * empty.
 */
@file:JvmName("BossClubTaskUseCaseKt")

package com.bralefen.bossclub.task

import com.bralefen.bossclub.task.entity.BossClubTaskEntity

fun BossClubTaskEntity.mapTasks(): List<SealedBossClubTask> {
    val avatars = top3?.rankInfo?.map { it?.userInfo?.avatar ?: "" } ?: emptyList()
    return listOf(SealedBossClubTask.TaskToday(avatars)) +
            (bossRoomTaskProcessList?.map {
                SealedBossClubTask.TaskClub(
                    it.taskIcon ?: "",
                    it.content ?: "",
                    it.addScoreContent ?: "",
                    SealedBossClubTask.TaskClub.Progress(it.nowNum, it.num)
                )
            } ?: emptyList())
}
