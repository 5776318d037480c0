/*
 * A parcelable box for the preview position; the constructor that takes a Parcel reads the four
 * ints in the same order writeToParcel writes them.
 */
package com.bralefen.pk.bean

import android.os.Parcel
import android.os.Parcelable

/** Where the H5 page wants the live preview placed, in dp: left, top, width and height. */
class PreviewLivePosition() : Parcelable {
    var x = 0
    var y = 0
    var width = 0
    var height = 0

    /**
     * Reads x, y, width, height; changing this order without changing writeToParcel swaps the
     * fields.
     */
    constructor(parcel: Parcel) : this() {
        x = parcel.readInt()
        y = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(x)
        dest.writeInt(y)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    /**
     * Zero: the object carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun toString(): String = "PreviewLivePosition(x=$x, y=$y, width=$width, height=$height)"

    /**
     * A companion object named CREATOR becomes the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<PreviewLivePosition> {
        override fun createFromParcel(parcel: Parcel): PreviewLivePosition = PreviewLivePosition(parcel)

        override fun newArray(size: Int): Array<PreviewLivePosition?> = arrayOfNulls(size)
    }
}
