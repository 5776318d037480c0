/*
 * A Parcelable container for two lists of OccupiedUserBean, one for the current author and one for
 * other authors, plus a separate list that starts out empty.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class OccupiedUserList : BaseBean {

    var currentAuthor: MutableList<OccupiedUserBean>? = null
    var otherAuthor: MutableList<OccupiedUserBean>? = null
    var list: MutableList<OccupiedUserBean> = mutableListOf()

    constructor()

    /**
     * createTypedArrayList rebuilds each element through the OccupiedUserBean CREATOR companion,
     * and the two lists must be read in the order they were written.
     */
    constructor(parcel: Parcel) : this() {
        currentAuthor = parcel.createTypedArrayList(OccupiedUserBean)
        otherAuthor = parcel.createTypedArrayList(OccupiedUserBean)
    }


    /**
     * writeTypedList writes a null list as a marker, and createTypedArrayList reads that marker
     * back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(currentAuthor)
        parcel.writeTypedList(otherAuthor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OccupiedUserList> {
        override fun createFromParcel(parcel: Parcel): OccupiedUserList {
            return OccupiedUserList(parcel)
        }

        override fun newArray(size: Int): Array<OccupiedUserList?> {
            return arrayOfNulls(size)
        }
    }
}
