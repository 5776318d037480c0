/*
 * Holds one fan-group task's fields as an immutable data class with generated equality.
 */
package com.bralefen.pk.competition

data class BattleFansGroupTask(
        val cnum: Long,
        val picurl: String,
        val status: Int,
        val title: String,
        val total: Long,
        val type: String
)
