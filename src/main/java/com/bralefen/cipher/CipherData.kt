/*
 * Holds the two strings the cipher request returns, cipher for display and cipher_content for the
 * clipboard and MD5, and makes them Parcelable through the CREATOR companion.
 */
package com.bralefen.cipher

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class CipherData() : BaseBean() {

    var cipher: String? = ""

    var cipher_content: String? = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(cipher)
        parcel.writeString(cipher_content)
    }

    constructor(parcel: Parcel): this() {
        cipher = parcel.readString()
        cipher_content = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CipherData> {

        override fun createFromParcel(parcel: Parcel): CipherData {
            return CipherData(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<CipherData?> {
            return arrayOfNulls(size)
        }
    }
}
