/*
 * Push message holding one linkid. parse reads it from JSON after the base class has parsed its
 * own part, and the parcel methods append it after the base class data.
 */
package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class PushPkAgainFromTheOther : BasePushMessage {
    var linkid: String? = ""

    constructor() : super()

    override fun parse(content: JSONObject?) {
        super.parse(content)
        if (content == null) {
            return
        }
        // A missing "linkid" key becomes an empty string.
        linkid = content.optString("linkid")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base data must be written first, because the Parcel constructor reads it first
        // through super(parcel).
        super.writeToParcel(parcel, flags)
        parcel.writeString(linkid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushPkAgainFromTheOther> {
        override fun createFromParcel(parcel: Parcel): PushPkAgainFromTheOther {
            return PushPkAgainFromTheOther(parcel)
        }

        override fun newArray(size: Int): Array<PushPkAgainFromTheOther?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Restores the base-class data, then linkid, the only field written after it.
     */
    constructor(parcel: Parcel) : super(parcel) {
        linkid = parcel.readString()
    }
}
