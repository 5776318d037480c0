/*
 * Holds group details that come with a member-kick result and parcels them field by field as nine
 * strings. The Parcel constructor reads the strings in exactly the order writeToParcel writes
 * them. Any field that is added, removed or reordered needs the same change in both, or values
 * silently shift into the wrong fields.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class GroupMemberKickResultExtendsBean() : BaseBean() {

    var gid: String? = ""
    var gname: String? = ""
    var owner: String? = ""
    var notice: String? = ""
    var avatar: String? = ""
    var modtime: String? = ""
    var version: String? = ""
    var total: String ? = ""
    var kick_msg: String ? = ""

    /**
     * Called by CREATOR and, through readParcelable, by GroupMemberKickResultBean. readString may
     * return null, which the nullable fields accept.
     */
    constructor(parcel: Parcel) : this() {
        gid = parcel.readString()
        gname = parcel.readString()
        owner = parcel.readString()
        notice = parcel.readString()
        avatar = parcel.readString()
        modtime = parcel.readString()
        version = parcel.readString()
        total = parcel.readString()
        kick_msg = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gid)
        parcel.writeString(gname)
        parcel.writeString(owner)
        parcel.writeString(notice)
        parcel.writeString(avatar)
        parcel.writeString(modtime)
        parcel.writeString(version)
        parcel.writeString(total)
        parcel.writeString(kick_msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupMemberKickResultExtendsBean> {
        override fun createFromParcel(parcel: Parcel): GroupMemberKickResultExtendsBean {
            return GroupMemberKickResultExtendsBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupMemberKickResultExtendsBean?> {
            return arrayOfNulls(size)
        }
    }

}
