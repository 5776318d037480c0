package com.bralefen.bossclub.myboss.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BossClubMyBossResultBean() : BaseBean(), Parcelable {
    var list: ArrayList<BossClubMyBossBean?>? = null
    var limit: Int? = 0
    var more: Boolean? = false
    var offset: Int? = 0

    /**
     * list is not written, so a bean restored from a Parcel has a null list. Callers like
     * appendData and setData then add no rows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(more)
        parcel.writeValue(offset)
        parcel.writeValue(limit)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BossClubMyBossResultBean> {
        override fun createFromParcel(parcel: Parcel): BossClubMyBossResultBean {
            return BossClubMyBossResultBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubMyBossResultBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The read order, which is more, offset and then limit, must mirror writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        more = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        offset = parcel.readValue(Int::class.java.classLoader) as? Int
        limit = parcel.readValue(Int::class.java.classLoader) as? Int
    }
}
