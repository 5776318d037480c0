/*
 * Holds one gift's display data and passes six of its fields through an Android Parcel. The Parcel
 * constructor reads amount, giftId, icon, level, name and showText in the same order that
 * writeToParcel writes them, and CREATOR rebuilds instances from that stream.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @description    礼物信息
 */
class PKGift() : Parcelable {

    /**
     * Starts at 1 and is not parceled, so an unparcelled copy has 1 again whatever the sender
     * held; selected, tagImg and the text fields below likewise come back at their defaults.
     */
    var no_buff = 1
    var amount: Long = 0
    var giftId: String? = null
    var icon: String? = null
    var level = 0
    var name: String? = null
    /**
     * Reads must match writeToParcel field for field, because Parcel values carry no names and
     * swapping two reads shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        amount = parcel.readLong()
        giftId = parcel.readString()
        icon = parcel.readString()
        level = parcel.readInt()
        name = parcel.readString()
        showText = parcel.readString()
    }

    var showText: String? = null

    var selected = false

    var tagImg: String? = null

    var giftGuideDou: String? = null
    var giftGuideBeiKe: String? = null
    var clickToast: String? = null
    var victoryDifficultyText: String? = null
    var giftPrepareText: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(amount)
        parcel.writeString(giftId)
        parcel.writeString(icon)
        parcel.writeInt(level)
        parcel.writeString(name)
        parcel.writeString(showText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PKGift> {
        override fun createFromParcel(parcel: Parcel): PKGift {
            return PKGift(parcel)
        }

        override fun newArray(size: Int): Array<PKGift?> {
            return arrayOfNulls(size)
        }
    }

}
