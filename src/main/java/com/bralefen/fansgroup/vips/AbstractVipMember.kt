package com.bralefen.fansgroup.vips

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One VIP seat of a fans group: held by a member, empty, or still locked. position is the seat's
 * index, from 0.
 */
abstract class AbstractVipMember : Parcelable {
    abstract val position: Int

    /** The seat's name, e.g. the title the anchor gave it. */
    abstract val vipName: String

    companion object {
        /** A group has MAX_SEATS seats, indexed from 0. */
        const val MAX_SEATS = 8

        @JvmStatic
        fun isValidPosition(position: Int) = position in 0 until MAX_SEATS
    }
}

/** A seat held by a member. */
@Parcelize
data class FansGroupVipMember(
    override val position: Int,
    override val vipName: String,
    val uid: String,
    val nickname: String,
    val avatar: String
) : AbstractVipMember()

/** An open seat the anchor can give to a member. */
@Parcelize
data class NoMemberPlaceHolder(
    override val position: Int,
    override val vipName: String
) : AbstractVipMember()

/** A seat that opens at unlockLevel of the group. */
@Parcelize
data class LockedMemberPlaceHolder(
    override val position: Int,
    override val vipName: String,
    val unlockLevel: Int
) : AbstractVipMember()
