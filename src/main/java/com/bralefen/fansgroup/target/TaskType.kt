package com.bralefen.fansgroup.target

/**
 * Kind of a fans group target task, as the server's "type" code names it.
 */
enum class TaskType(val code: Int) {
    OTHER(0),
    GIFT(1),
    GIFT_USER_COUNT(2),
    JOIN_CLUB(3);

    companion object {
        fun of(code: Int) = values().firstOrNull { it.code == code } ?: OTHER
    }
}

/** How far a task has come: current out of target. */
data class TaskProgress(val current: Long, val target: Long) {
    val isDone: Boolean get() = target in 1..current
}
