/*
 * Carries whether a user is an author and a member, plus a light status, and can travel through a
 * Parcel. The parcel constructor reads the three values in the same order writeToParcel writes
 * them, after the BaseBean part, so the two must change together.
 */
package com.bralefen.bossclub.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class BossClubIsMemberResultBean : BaseBean {

    var isAuthor: Boolean? = false

    var isMember: Boolean? = false

    var status: Int? = STATUS_LIGHT_OFF

    /**
     * True only when status is 1; null, 2 or any other value counts as off.
     */
    fun isLightOn(): Boolean {
        return status == STATUS_LIGHT_ON
    }

    /**
     * Keeps the defaults: not author, not member, light off.
     */
    constructor()

    constructor(parcel: Parcel) : super(parcel) {
        isAuthor = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isMember = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // A missing or non-Int value becomes null through as?, which isLightOn then treats as off.
        status = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(isAuthor)
        parcel.writeValue(isMember)
        parcel.writeValue(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<BossClubIsMemberResultBean> {
        const val STATUS_LIGHT_ON = 1
        const val STATUS_LIGHT_OFF = 2

        override fun createFromParcel(parcel: Parcel): BossClubIsMemberResultBean {
            return BossClubIsMemberResultBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubIsMemberResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
