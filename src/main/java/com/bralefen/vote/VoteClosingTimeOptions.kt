/*
 * Pairs a display text with a delay value held as a Long.
 */
package com.bralefen.vote

data class VoteClosingTimeOptions(
    val text: String,
    val delay: Long
)
