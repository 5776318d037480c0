/*
 * Room settings with two flags; only hide_link_btn is parcelled or printed by toString.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

open class ProomSetting : Parcelable {
    var hide_link_btn = false

    var dynamicBackground: Boolean? = false

    override fun toString(): String {
        return "[hide_link_btn=$hide_link_btn]"
    }

    override fun describeContents() = 0

    /**
     * Writes one byte, 1 for true and 0 for false; a copy rebuilt through CREATOR has
     * dynamicBackground at its default of false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte((if (hide_link_btn) 1 else 0).toByte())
    }

    protected constructor(source: Parcel) {
        hide_link_btn = source.readByte().toInt() != 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomSetting> = object : Parcelable.Creator<ProomSetting> {
            override fun createFromParcel(source: Parcel) = ProomSetting(source)
            override fun newArray(size: Int) = arrayOfNulls<ProomSetting>(size)
        }
    }
}
