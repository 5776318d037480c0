/*
 * Parcelable display model of a wish with its remaining time, gift, description, progress and
 * percentage.
 */
package com.bralefen.bossclub.wish.my

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MyWish(
    var leftTime: Long,
    val icon: String,
    val wishDesc: String,
    val progress: Progress,
    val percent: Long,
    val giftId: String
) : Parcelable {

    @Parcelize
    data class Progress(
        val progress: Long,
        val max: Long
    ) : Parcelable {

        /**
         * True once progress reaches max, e.g. 5 of 5 gives true.
         */
        val finished: Boolean = progress >= max
    }

    fun showPercent(): Boolean {
        // Only values strictly above 100 count: 100 gives false, 101 gives true.
        return percent > 100
    }
}
