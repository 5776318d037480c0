package com.bralefen.fansgroup.vips.search

/** One page of a member search in anchorUid's group for the seat at position. */
data class MemberSearchServiceParams(
    val token: String,
    val anchorUid: String,
    val key: String,
    val position: Int,
    val start: Int?
)

/** Gives the seat at position to uid. */
data class SetVipMemberServiceParams(val uid: String, val position: Int, val anchorUid: String)

data class SetVipMemberResult(val toast: String)

/** Empties the seat at position. */
data class UnsetVipParams(val position: Int, val anchorUid: String)

data class UnsetVipResult(val toast: String)
