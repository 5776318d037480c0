/*
 * Carries a live-forbidden push message. parse fills the string fields and an optional ext object
 * from the message JSON. The Parcel constructor restores the same fields in the order
 * writeToParcel wrote them, so both must change together whenever a field is added.
 */
package com.bralefen.push

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.chat.PushLiveForbiddenExtBean
import com.bralefen.push.bean.BasePushMessage
import org.json.JSONObject

class PushLiveForbiddenBean() : BasePushMessage() {
    var uid: String? = ""
    var type: String? = ""
    var reason: String? = ""
    var expire: String? = ""
    var ext: PushLiveForbiddenExtBean? = null

    override fun parse(content: JSONObject?) {
        super.parse(content)
        // With null content, the fields keep their current values.
        if (content == null) {
            return
        }

        // optString turns a missing key into an empty string, not null.
        uid = content.optString("uid")
        type = content.optString("type")
        reason = content.optString("reason")
        expire = content.optString("expire")
        val jsonObject = content.optJSONObject("ext")
        // If "ext" is absent or not an object, ext keeps its previous value, which is null on a
        // fresh instance.
        if (jsonObject != null) {
            ext = PushLiveForbiddenExtBean()
            ext?.parse(jsonObject)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(type)
        parcel.writeString(reason)
        parcel.writeString(expire)

        // ext may be null; readParcelable in the Parcel constructor gives null back for that case.
        parcel.writeParcelable(ext, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field on this class, which
     * Parcel looks up when rebuilding the object.
     */
    companion object CREATOR : Parcelable.Creator<PushLiveForbiddenBean> {
        override fun createFromParcel(parcel: Parcel): PushLiveForbiddenBean {
            return PushLiveForbiddenBean(parcel)
        }

        override fun newArray(size: Int): Array<PushLiveForbiddenBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        type = parcel.readString()
        reason = parcel.readString()
        expire = parcel.readString()
        ext = parcel.readParcelable(PushLiveForbiddenExtBean::class.java.classLoader)
    }
}
