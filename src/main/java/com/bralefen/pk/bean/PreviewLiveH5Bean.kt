/*
 * Holds the settings for a live preview and moves them through a Parcel. writeToParcel writes
 * mode, liveId, position, modeList, disabled and time in that order, and both readFromParcel and
 * the Parcel constructor read them back in the same order. Any field added or moved must change
 * all three together. isLink is not written, so it is false after a round trip.
 */
package com.bralefen.pk.bean

import android.os.Parcel
import android.os.Parcelable

class PreviewLiveH5Bean() : Parcelable {
    var mode: String? = null
    var liveId: String? = null
    var position: PreviewLivePosition? = null
    var modeList: List<String>? = null
    var disabled: List<String>? = null
    /**
     * Keeps 10 unless a Parcel read overwrites it.
     */
    var time = 10
    var isLink = false

    override fun toString(): String {
        return "PreviewLiveH5Bean(mode=$mode, liveId=$liveId, position=$position, modeList=$modeList, disabled=$disabled)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mode)
        dest.writeString(liveId)
        dest.writeParcelable(position, flags)
        dest.writeStringList(modeList)
        dest.writeStringList(disabled)
        dest.writeInt(time)
    }

    /**
     * Overwrites this instance's fields in place, rather than building a new one.
     */
    fun readFromParcel(source: Parcel) {
        mode = source.readString()
        liveId = source.readString()
        position = source.readParcelable<PreviewLivePosition>(PreviewLivePosition::class.java!!.getClassLoader())
        modeList = source.createStringArrayList()
        disabled = source.createStringArrayList()
        time = source.readInt()
    }

    /**
     * Reads fields in the same order that writeToParcel writes them.
     */
    protected constructor(`in`: Parcel) : this() {
        this.mode = `in`.readString()
        this.liveId = `in`.readString()
        this.position = `in`.readParcelable<PreviewLivePosition>(PreviewLivePosition::class.java!!.getClassLoader())
        this.modeList = `in`.createStringArrayList()
        this.disabled = `in`.createStringArrayList()
        this.time = `in`.readInt()
    }
}
