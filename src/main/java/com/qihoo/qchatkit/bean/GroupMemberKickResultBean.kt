/*
 * Carries the result of removing members from a group and moves it across Android Parcels. The
 * secondary constructor and writeToParcel must keep the same field order, and the CREATOR
 * companion rebuilds instances through that constructor.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class GroupMemberKickResultBean() : BaseBean() {

    var target_uids: ArrayList<String>? = null
    var gid: String? = ""
    var operator: String? = ""
    var extends: GroupMemberKickResultExtendsBean? = null

    /**
     * Reads gid, operator, extends and target_uids in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        gid = parcel.readString()
        operator = parcel.readString()
        // The nested type's class loader is passed so that its Parcelable can be located when
        // extends is rebuilt.
        extends = parcel.readParcelable(GroupMemberKickResultExtendsBean::class.java.classLoader)
        target_uids = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gid)
        parcel.writeString(operator)
        parcel.writeParcelable(extends, flags)
        // writeStringList also accepts a null list, and createStringArrayList reads that back as
        // null.
        parcel.writeStringList(target_uids)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupMemberKickResultBean> {
        override fun createFromParcel(parcel: Parcel): GroupMemberKickResultBean {
            return GroupMemberKickResultBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupMemberKickResultBean?> {
            return arrayOfNulls(size)
        }
    }

}
