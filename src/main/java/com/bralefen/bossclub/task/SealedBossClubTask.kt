package com.bralefen.bossclub.task

/**
 * Row models: a single avatar header, or a club task with current and max progress counts.
 */
sealed class SealedBossClubTask {

    data class TaskToday(val avatars: List<String>) : SealedBossClubTask()

    data class TaskClub(val icon: String, val title: String, val desc: String, val progress: Progress) : SealedBossClubTask() {

        data class Progress(val progress: Long, val max: Long)

    }

}
