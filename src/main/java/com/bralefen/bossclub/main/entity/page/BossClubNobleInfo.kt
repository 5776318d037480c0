/*
 * Holds one nullable flag, mystery_online, and moves it through an Android Parcel. The Parcel
 * constructor and writeToParcel must keep the same order, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BossClubNobleInfo() : BaseBean(), Parcelable {

    var mystery_online: Boolean? = false

    constructor(parcel: Parcel) : this() {
        // If null was written, readValue returns null and the safe cast keeps it null instead of
        // the false default.
        mystery_online = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(mystery_online)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubNobleInfo> {
        override fun createFromParcel(parcel: Parcel): BossClubNobleInfo {
            return BossClubNobleInfo(parcel)
        }

        override fun newArray(size: Int): Array<BossClubNobleInfo?> {
            return arrayOfNulls(size)
        }
    }

}
