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
     * list is written after limit, so a bean restored from a Parcel keeps its rows for
     * callers like appendData and setData.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(more)
        parcel.writeValue(offset)
        parcel.writeValue(limit)
        parcel.writeValue(list)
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
     * The read order, which is more, offset, limit and then list, must mirror writeToParcel.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this() {
        more = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        offset = parcel.readValue(Int::class.java.classLoader) as? Int
        limit = parcel.readValue(Int::class.java.classLoader) as? Int
        list = parcel.readValue(BossClubMyBossBean::class.java.classLoader) as? ArrayList<BossClubMyBossBean?>
    }
}
