/*
 * Parcelable bean for one group of active members: a total count plus a list of
 * GroupActiveMarkBean entries.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean
import java.util.ArrayList

class GroupActiveListBean() : BaseBean(), Parcelable {
    var total: Int? = 0
    var list:ArrayList<GroupActiveMarkBean>? = null

    constructor(parcel: Parcel) : this() {
        // total goes through writeValue/readValue so that a null count survives the round trip;
        // as? yields null if the value read is not an Int.
        total = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        writeValue(total)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupActiveListBean> {
        override fun createFromParcel(parcel: Parcel): GroupActiveListBean {
            return GroupActiveListBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupActiveListBean?> {
            return arrayOfNulls(size)
        }
    }

}
