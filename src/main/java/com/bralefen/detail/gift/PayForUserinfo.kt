/*
 * Holds a user's avatar, nickname, uid, level, display_uid and a nested VerifiedBean, and flattens
 * them into a Parcel. writeToParcel and the Parcel constructor handle the six fields in one fixed
 * order, so the two must be changed together.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bean.VerifiedBean

class PayForUserinfo() : Parcelable{
    public var avatar:String?=null
    public var nickname:String?=null
    public var uid:String?=null
    public var verifiedinfo: VerifiedBean? = null
    var level: Int = 0
    var display_uid: String? = null
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeString(uid)
        parcel.writeParcelable(verifiedinfo, flags)
        parcel.writeInt(level)
        parcel.writeString(display_uid)
    }
    public constructor(source: Parcel):this(){
        avatar = source.readString()
        nickname = source.readString()
        uid = source.readString()
        // The VerifiedBean class loader lets readParcelable find that class's CREATOR; a null
        // verifiedinfo reads back as null.
        verifiedinfo = source.readParcelable(VerifiedBean::class.java.classLoader)
        // level is a non-null Int, so readInt matches writeInt; beans built with the empty
        // constructor keep 0.
        level = source.readInt()
        display_uid=source.readString()
    }
    companion object CREATOR : Parcelable.Creator<PayForUserinfo> {
        override fun createFromParcel(parcel: Parcel): PayForUserinfo {
            return PayForUserinfo(parcel)
        }

        override fun newArray(size: Int): Array<PayForUserinfo?> {
            return arrayOfNulls(size)
        }
    }
}
