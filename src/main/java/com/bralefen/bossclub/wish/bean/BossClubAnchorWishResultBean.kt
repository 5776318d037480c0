/*
 * Holds one response page: list feeds the adapter's bindHeader, and more and offset carry paging
 * state. Its Parcel form writes and reads only more and offset, in that order.
 */
package com.bralefen.bossclub.wish.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

/**
 * 老板团主播端心愿项请求的返回结构
 */
class BossClubAnchorWishResultBean() : BaseBean() {
    /**
     * A null list makes bindHeader clear the rows.
     */
    var list: ArrayList<BossClubAnchorWishBean>? = null

    var more: Boolean? = false

    var offset: Int? = 0

    /**
     * Reads in the same order that writeToParcel writes: more, then offset.
     */
    constructor(parcel: Parcel) : this() {
        more = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        offset = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(more)
        parcel.writeValue(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubAnchorWishResultBean> {
        override fun createFromParcel(parcel: Parcel): BossClubAnchorWishResultBean {
            return BossClubAnchorWishResultBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubAnchorWishResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
