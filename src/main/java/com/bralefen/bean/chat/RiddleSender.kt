/*
 * Holds a riddle sender's display text, uid and attributed text pieces, and implements Parcelable
 * so ChatRiddleBean can nest it.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

class RiddleSender() : Parcelable {

    var text: String? = ""
    var uid: String? = ""
    var attributeTexts: ArrayList<RiddleTextAttr>? = null

    /**
     * Reads text then uid, the order writeToParcel writes them, so the two methods must change
     * together.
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

    companion object CREATOR : Parcelable.Creator<RiddleSender> {
        override fun createFromParcel(parcel: Parcel): RiddleSender {
            return RiddleSender(parcel)
        }

        override fun newArray(size: Int): Array<RiddleSender?> {
            return arrayOfNulls(size)
        }
    }
}
