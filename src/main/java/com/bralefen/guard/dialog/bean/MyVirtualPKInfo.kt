/*
 * Bean with side and tab lists and a background string. Only background is read back from a
 * Parcel, through CREATOR and the Parcel constructor.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean
import java.util.ArrayList

class MyVirtualPKInfo() : BaseBean() {
    var side: ArrayList<Side>? = null
    var tab: ArrayList<Tab>? = null
    var background: String? = null

    /**
     * side and tab stay null on an instance built here, because the Parcel gives only background.
     */
    constructor(parcel: Parcel) : this() {
        background = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(background)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyVirtualPKInfo> {
        override fun createFromParcel(parcel: Parcel): MyVirtualPKInfo {
            return MyVirtualPKInfo(parcel)
        }

        override fun newArray(size: Int): Array<MyVirtualPKInfo?> {
            return arrayOfNulls(size)
        }
    }

}
