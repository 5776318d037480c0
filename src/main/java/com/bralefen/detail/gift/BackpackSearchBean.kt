package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BackpackSearchBean() : BaseBean(), Parcelable {
    var uid: String? = null
    var num: String? = null
    var pay_for_userinfo: PayForUserinfo? = null

    /**
     * BackpackSearchBeanList passes this companion to createTypedArrayList to rebuild each list
     * item.
     */
    companion object CREATOR : Parcelable.Creator<BackpackSearchBean> {
        override fun createFromParcel(parcel: Parcel): BackpackSearchBean {
            return BackpackSearchBean(parcel)
        }

        override fun newArray(size: Int): Array<BackpackSearchBean?> {
            return arrayOfNulls(size)
        }
    }

    // Own fields are not read from the parcel
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the BaseBean part is written here; uid, num and pay_for_userinfo are not, so they
        // are null after a parcel round trip.
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
