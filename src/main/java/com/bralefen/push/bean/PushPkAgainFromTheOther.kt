package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class PushPkAgainFromTheOther() : BasePushMessage() {
    var linkid: String? = ""

    /**
     * A null content leaves linkid at its default of an empty string.
     */
    override fun parse(content: JSONObject?) {
        super.parse(content)
        if (content == null) {
            return
        }
        linkid = content.optString("linkid")
    }

    /**
     * The base class is written first, then linkid. Any field added here must be added in the same
     * order on the read side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
     * Restores linkid, the only field written after the base-class data.
     */
    constructor(parcel: Parcel) : this() {
        linkid = parcel.readString()
    }
}
