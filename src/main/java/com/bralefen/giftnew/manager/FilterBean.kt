/*
 * Parcelable response bean that adds an anchor uid, a version, a list of FilterItem, category
 * names and a ChargeSummary to BaseBean's fields. writeToParcel writes the BaseBean part through
 * super and then its own fields. The Parcel constructor reads them back in that same order. Nested
 * FilterItem and FilterCategory objects unpack in turn, so one parcel carries the whole tree.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean
import java.util.ArrayList

class FilterBean() : BaseBean(), Parcelable {
    var anchor_uid: String? = null
    var list: ArrayList<FilterItem>? = null
    var version: String? = null
    var room_show_category: ArrayList<String>? = null
    var charge_summary: ChargeSummary? = null

    constructor(parcel: Parcel) : this() {
        // The BaseBean part comes first, as writeToParcel writes it through super.
        errno = parcel.readInt()
        errmsg = parcel.readString()
        consume = parcel.readInt()
        md5 = parcel.readString()
        time = parcel.readLong()
        data = parcel.readString()
        // anchor_uid comes before version here, as in writeToParcel.
        anchor_uid = parcel.readString()
        version = parcel.readString()
        @Suppress("UNCHECKED_CAST")
        list = parcel.readArrayList(FilterItem::class.java.classLoader) as ArrayList<FilterItem>?
        room_show_category = parcel.createStringArrayList()
        // Returns null if a null charge_summary was written.
        charge_summary = parcel.readParcelable(ChargeSummary::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // super writes first, which is why the constructor reads the BaseBean fields first.
        super.writeToParcel(parcel, flags)
        parcel.writeString(anchor_uid)
        parcel.writeString(version)
        parcel.writeList(list)
        parcel.writeStringList(room_show_category)
        parcel.writeParcelable(charge_summary, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterBean> {
        override fun createFromParcel(parcel: Parcel): FilterBean {
            return FilterBean(parcel)
        }

        override fun newArray(size: Int): Array<FilterBean?> {
            return arrayOfNulls(size)
        }
    }
}
