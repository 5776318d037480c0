/*
 * Carries a nullable list of ProomUser across a Parcel. writeToParcel writes the list as one typed
 * list, the protected constructor reads it back with ProomUser.CREATOR, and CREATOR lets Android
 * rebuild instances and arrays.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

open class ProomUsers : Parcelable {
    var users: List<ProomUser>? = null

    protected constructor(source: Parcel) {
        // This read must mirror writeToParcel's single writeTypedList; a list written as null
        // comes back as null.
        users = source.createTypedArrayList(ProomUser.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(users)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomUsers> = object : Parcelable.Creator<ProomUsers> {
            override fun createFromParcel(source: Parcel): ProomUsers {
                return ProomUsers(source)
            }

            override fun newArray(size: Int): Array<ProomUsers?> {
                return arrayOfNulls(size)
            }
        }
    }
}
