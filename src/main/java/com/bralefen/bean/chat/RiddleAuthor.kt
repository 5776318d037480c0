/*
 * Holds a riddle author's display text and uid, both empty strings by default, and moves them
 * through a Parcel.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

class RiddleAuthor() : Parcelable {
    var text: String? = ""
    var uid: String? = ""

    /**
     * Reads text before uid, matching writeToParcel; changing either order alone swaps the two
     * values.
     */
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        uid = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(uid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleAuthor> {
        override fun createFromParcel(parcel: Parcel): RiddleAuthor {
            return RiddleAuthor(parcel)
        }

        override fun newArray(size: Int): Array<RiddleAuthor?> {
            return arrayOfNulls(size)
        }
    }
}
