/*
 * Push message for a PK matching timeout. parse copies author, liveid, reason and pk_method from
 * JSON. writeToParcel and the Parcel constructor move those fields plus pkSet after the base class
 * data, in one fixed order. pkSet is never read from JSON, so it changes only through direct
 * assignment or a parcel round trip.
 */
package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class PushPkMatchingTimeOut : BasePushMessage {

    constructor() : super()

    var pkSet = false

    /**
     * optInt stores 0 when the key is missing or not numeric.
     */
    var pk_method = 0

    var liveid: String? = ""//房间id

    var author: String? = ""

    var reason: String? = ""

    override fun parse(jsonObject: JSONObject?) {
        // A null object leaves every field unchanged.
        if (jsonObject == null) {
            return
        }
        author = jsonObject.optString("author")
        liveid = jsonObject.optString("liveid")
        reason = jsonObject.optString("reason")
        pk_method = jsonObject.optInt("pk_method")

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(author)
        parcel.writeString(liveid)
        parcel.writeString(reason)
        parcel.writeInt(pk_method)
        // The Boolean travels as a single byte, 1 or 0. Any nonzero byte reads back as true.
        parcel.writeByte((if (pkSet) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushPkMatchingTimeOut> {
        override fun createFromParcel(parcel: Parcel): PushPkMatchingTimeOut {
            return PushPkMatchingTimeOut(parcel)
        }

        override fun newArray(size: Int): Array<PushPkMatchingTimeOut?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Fields are read in the order base data, author, liveid, reason, pk_method, pkSet.
     */
    constructor(parcel: Parcel) : super(parcel) {
        author = parcel.readString()
        liveid = parcel.readString()
        reason = parcel.readString()
        pk_method = parcel.readInt()
        pkSet = parcel.readByte() != 0.toByte()
    }
}
