/*
 * Tells whether the riddle guess button is shown, holds its text and records whether the user has
 * clicked it. All three values travel through a Parcel.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

/**
 * 是否展示猜谜按钮
 */
class RiddleAudience() : Parcelable {
    var showButton: Int? = 0
    var text: String? = ""

    var isButtonClicked = false


    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep a null showButton as null, and the safe cast turns any
        // non-Int value into null.
        showButton = parcel.readValue(Int::class.java.classLoader) as? Int
        text = parcel.readString()
        isButtonClicked = parcel.readByte() != 0.toByte()
    }

    /**
     * True only when showButton is 1; 0, null or any other value hides the button.
     */
    fun showGuessButton(): Boolean {
        return showButton == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(showButton)
        parcel.writeString(text)
        parcel.writeByte(if (isButtonClicked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleAudience> {
        override fun createFromParcel(parcel: Parcel): RiddleAudience {
            return RiddleAudience(parcel)
        }

        override fun newArray(size: Int): Array<RiddleAudience?> {
            return arrayOfNulls(size)
        }
    }
}
