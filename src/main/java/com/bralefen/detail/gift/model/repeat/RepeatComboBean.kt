/*
 * Groups five optional Webm entries under the keys n, pk, p, f_l and f_p, and declares itself
 * Parcelable.
 */
package com.bralefen.detail.gift.model.repeat

import android.os.Parcel
import android.os.Parcelable

class RepeatComboBean() : Parcelable {
    var n : Webm ? = null
    var pk : Webm ? = null
    var p : Webm ? = null
    var f_l : Webm? = null
    var f_p : Webm? = null


    companion object CREATOR : Parcelable.Creator<RepeatComboBean> {
        override fun createFromParcel(parcel: Parcel): RepeatComboBean {
            return RepeatComboBean(parcel)
        }

        override fun newArray(size: Int): Array<RepeatComboBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads nothing, matching the empty writeToParcel, so an instance rebuilt from a parcel has
     * all five entries null.
     */
    constructor(parcel: Parcel) : this() {
    }

    override fun describeContents(): Int {
        return 0
    }

    // Fields are not written to the parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

}
