/*
 * Describes one occupant of a room seat: seat id, user bean and role. Instances come from the
 * create factory or from CREATOR reading a parcel, and isHost compares the role with the "host"
 * constant.
 */
package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bralefen.bean.AuchorBean
import com.lidroid.xutils.BaseBean

class BossClubProomUser() : BaseBean(), Parcelable {

    var seat: String? = ""
    var user: AuchorBean? = null
    var role: String? = ""

    /**
     * Reads must follow writeToParcel's order exactly: seat, then the nested user, then role.
     */
    constructor(parcel: Parcel) : this() {
        seat = parcel.readString()
        // The AuchorBean class loader is passed so the nested parcelable can be rebuilt, and a
        // null user written comes back as null.
        user = parcel.readParcelable(AuchorBean::class.java.classLoader)
        role = parcel.readString()
    }

    /**
     * HOST_ROLE is non-null, so a null or empty role gives false.
     */
    fun isHost(): Boolean {
        return TextUtils.equals(HOST_ROLE, role)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(seat)
        parcel.writeParcelable(user, flags)
        parcel.writeString(role)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubProomUser> {

        private const val HOST_ROLE = "host"

        @JvmStatic
        fun newInstance(user: AuchorBean?, seat: String?, role: String?): BossClubProomUser {
            return create(user, seat, role)
        }

        fun create(user: AuchorBean?, seat: String?, role: String?): BossClubProomUser {
            val proomUser = BossClubProomUser()
            proomUser.seat = seat
            proomUser.user = user
            proomUser.role = role
            return proomUser
        }

        override fun createFromParcel(parcel: Parcel): BossClubProomUser {
            return BossClubProomUser(parcel)
        }

        override fun newArray(size: Int): Array<BossClubProomUser?> {
            return arrayOfNulls(size)
        }
    }

}
