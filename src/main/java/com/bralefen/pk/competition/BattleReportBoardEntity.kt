/*
 * Holds a board's count and its list of items, with a lookup by activity id and Parcel support.
 * writeToParcel writes the superclass data and then count. The Parcel constructor reads count
 * only, so list is null on any instance built from a Parcel.
 */
package com.bralefen.pk.competition

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bean.feed.BaseStoreData

import kotlin.jvm.JvmField

class BattleReportBoardEntity : BaseStoreData {
    var count = 0
    var list: MutableList<BattleReportBoardItemEntity>? = null

    constructor() : super()
    constructor(parcel: Parcel) : this() {
        count = parcel.readInt()
    }

    /**
     * Returns the first item whose activity_id equals the argument. It returns null when list is
     * null or when nothing matches. A null argument matches an item whose activity_id is null.
     */
    fun findItem(activity_id: String?): BattleReportBoardItemEntity? {
        return list?.firstOrNull {
            it.activity_id == activity_id
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Gives Java callers a static getter for this value.
         */
        @JvmStatic
        val BATTLE_BOARD_PK = "380"

        /**
         * Lets the platform rebuild instances through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BattleReportBoardEntity> = object : Parcelable.Creator<BattleReportBoardEntity> {
            override fun createFromParcel(source: Parcel): BattleReportBoardEntity {
                return BattleReportBoardEntity(source)
            }

            override fun newArray(size: Int): Array<BattleReportBoardEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
