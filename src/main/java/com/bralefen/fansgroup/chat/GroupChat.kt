package com.bralefen.fansgroup.chat

/**
 * The anchor's fans chat group as the card shows it. status: 1 joined, 2 not joined, 3 applied and
 * waiting.
 */
data class GroupChat(
    val groupId: Long,
    val name: String?,
    val avatar: String?,
    val status: Int
)
