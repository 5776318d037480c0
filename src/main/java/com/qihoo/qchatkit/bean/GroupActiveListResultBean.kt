/*
 * Collects member groups into eight GroupActiveListBean slots: first, four numbered active slots
 * and three not_send_* slots. Each slot may be null. The parcel constructor and writeToParcel
 * handle the slots as nested parcelables in one fixed order, and that order is the parcel layout:
 * reading has to mirror writing field by field.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class GroupActiveListResultBean() : BaseBean(), Parcelable {
    var first: GroupActiveListBean? = null
    var active_1:GroupActiveListBean? = null
    var active_2:GroupActiveListBean? = null
    var active_3:GroupActiveListBean? = null
    var active_4:GroupActiveListBean? = null

    var not_send_three_days:GroupActiveListBean? = null
    var not_send_a_week:GroupActiveListBean? = null
    var not_send_a_month:GroupActiveListBean? = null

    constructor(parcel: Parcel) : this() {
        // Each readParcelable uses GroupActiveListBean's class loader to find its CREATOR; a slot
        // that was written as null comes back as null.
        first = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        active_1 = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        active_2 = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        active_3 = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        active_4 = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        not_send_three_days = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        not_send_a_week = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
        not_send_a_month = parcel.readParcelable(GroupActiveListBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        // This order has to match the constructor reads above; inserting or moving a field here
        // shifts every later read.
        writeParcelable(first, flags)
        writeParcelable(active_1, flags)
        writeParcelable(active_2, flags)
        writeParcelable(active_3, flags)
        writeParcelable(active_4, flags)
        writeParcelable(not_send_three_days, flags)
        writeParcelable(not_send_a_week, flags)
        writeParcelable(not_send_a_month, flags)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupActiveListResultBean> {
        override fun createFromParcel(parcel: Parcel): GroupActiveListResultBean {
            return GroupActiveListResultBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupActiveListResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
