/*
 * Parcelable record of one group member: uid, nickname, join time, role, avatar, live id and a
 * nested extends bean. The parcel constructor and writeToParcel handle the fields in the same
 * order.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean
import com.qihoo.qchat.model.QHGroupMemberExtendsBean

class GroupActiveMarkBean() : BaseBean(), Parcelable {
    var uid: String? = ""
    var nickname: String? = ""
    var jointime: Long? = 0
    var role: Int? = 0
    var avatar: String? = ""
    var liveid: String? = ""
    var extends: QHGroupMemberExtendsBean? = null

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        nickname = parcel.readString()
        // The boxed Long and Int use writeValue/readValue, which tag the type and allow null; as?
        // turns any other value into null.
        jointime = parcel.readValue(Long::class.java.classLoader) as? Long
        role = parcel.readValue(Int::class.java.classLoader) as? Int
        avatar = parcel.readString()
        liveid = parcel.readString()
        // extends is nested as a parcelable and restored with its own class loader; null stays
        // null.
        extends = parcel.readParcelable(QHGroupMemberExtendsBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Keep this order the same as the order the parcel constructor reads.
        writeString(uid)
        writeString(nickname)
        writeValue(jointime)
        writeValue(role)
        writeString(avatar)
        writeString(liveid)
        writeParcelable(extends, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GroupActiveMarkBean> {
        override fun createFromParcel(parcel: Parcel): GroupActiveMarkBean =
                GroupActiveMarkBean(parcel)

        override fun newArray(size: Int): Array<GroupActiveMarkBean?> = arrayOfNulls(size)
    }

}
