package com.bralefen.vote

/** A choice of the vote's type: its label and voteType (1 single choice, n up to n options). */
data class VoteTypeOptions(
    val text: String,
    val voteType: Int
)
