/*
 * Holds the riddle's list of attributed text pieces and implements Parcelable with a CREATOR, so
 * ChatRiddleBean can read it as a nested part.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

class RiddleContent() : Parcelable {
    //内容数组
    var attributeTexts: ArrayList<RiddleTextAttr>? = null

    constructor(parcel: Parcel) : this() {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    companion object CREATOR : Parcelable.Creator<RiddleContent> {
        override fun createFromParcel(parcel: Parcel): RiddleContent {
            return RiddleContent(parcel)
        }

        override fun newArray(size: Int): Array<RiddleContent?> {
            return arrayOfNulls(size)
        }
    }
}
