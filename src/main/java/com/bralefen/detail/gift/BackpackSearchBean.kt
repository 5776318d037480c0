/*
 * Holds uid, num and a nested PayForUserinfo on top of the fields inherited from BaseBean, and
 * moves all of them through a Parcel. writeToParcel adds its own three fields after the BaseBean
 * part. The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BackpackSearchBean() : BaseBean(), Parcelable {
    var uid: String? = null
    var num: String? = null
    var pay_for_userinfo: PayForUserinfo? = null

    companion object CREATOR : Parcelable.Creator<BackpackSearchBean> {
        override fun createFromParcel(parcel: Parcel): BackpackSearchBean {
            return BackpackSearchBean(parcel)
        }

        override fun newArray(size: Int): Array<BackpackSearchBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // The BaseBean part comes first, as writeToParcel writes it through super.
        errno = parcel.readInt()
        errmsg = parcel.readString()
        consume = parcel.readInt()
        md5 = parcel.readString()
        time = parcel.readLong()
        data = parcel.readString()
        // uid, num, then pay_for_userinfo follow in the order writeToParcel writes them; a
        // mismatch on either side would shift every later read.
        uid = parcel.readString()
        num = parcel.readString()
        // PayForUserinfo's class loader lets readParcelable find that class's CREATOR; a null
        // written by writeParcelable reads back as null.
        pay_for_userinfo = parcel.readParcelable(PayForUserinfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(uid)
        parcel.writeString(num)
        parcel.writeParcelable(pay_for_userinfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
