/*
 * Wraps a list of BackpackSearchBean items with nullable offset and more values, on top of the
 * fields inherited from BaseBean, and moves them through a Parcel. writeToParcel writes the list
 * as a typed list and the two nullable values as tagged values. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.bralefen.detail.gift

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BackpackSearchBeanList() :BaseBean(){
    var list: MutableList<BackpackSearchBean>? = null
    /**
     * writeValue tags the value's type, so a null offset or more survives the round trip as null.
     */
    var offset : Int ? = 0
    var more : Boolean ? = false
    constructor(parcel: Parcel) : this() {
        // Reads the BaseBean part, then list, offset, then more, the same order writeToParcel
        // writes them; changing either side alone shifts every later read.
        errno = parcel.readInt()
        errmsg = parcel.readString()
        consume = parcel.readInt()
        md5 = parcel.readString()
        time = parcel.readLong()
        data = parcel.readString()
        // createTypedArrayList builds each element with the BackpackSearchBean CREATOR companion;
        // a null list written by writeTypedList reads back as null.
        list = parcel.createTypedArrayList(BackpackSearchBean)
        // readValue returns what writeValue stored, or null; the safe cast turns a null or a value
        // of another type into null instead of throwing.
        offset = parcel.readValue(Int::class.java.classLoader) as? Int
        more = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(list)
        parcel.writeValue(offset)
        parcel.writeValue(more)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BackpackSearchBeanList> {
        override fun createFromParcel(parcel: Parcel): BackpackSearchBeanList {
            return BackpackSearchBeanList(parcel)
        }

        override fun newArray(size: Int): Array<BackpackSearchBeanList?> {
            return arrayOfNulls(size)
        }
    }

}
