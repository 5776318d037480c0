/*
 * Holds a single star count, current_star, and passes it through an Android Parcel as one int.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PraiseBean() : BaseBean() {
    var current_star:Int=0

    constructor(parcel: Parcel) : this() {
        current_star = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(current_star)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the given size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<PraiseBean> {
        override fun createFromParcel(parcel: Parcel): PraiseBean {
            return PraiseBean(parcel)
        }

        override fun newArray(size: Int): Array<PraiseBean?> {
            return arrayOfNulls(size)
        }
    }


}
