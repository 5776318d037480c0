/*
 * Holds a notice's display settings: close behaviour, auto-close time, priority, nickname
 * decoration, subtitle and scheme. parse fills them from a JSON object like the one in the class
 * comment. The Parcel methods write and read all six fields in the same order, so the object can
 * pass through a Parcel.
 */
package com.bralefen.push.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

/**
 * "simuStyleControl": {
"autoCloseTime": 5000,
"manualClose": true,
"noticeLevel": "20",
"nicknameBackground": ["light_gradient_left_#FFA22FFF", "light_gradient_right_#F000FFFF"],
"subtitle": "备注信息"
}

 */
class SimuStyleControlBean() : Parcelable {
    var manualClose: Boolean = false
    var autoCloseTime: Long = 0 //自动关闭时间
    var noticeLevel: String? = null //优先级
    var nicknameBackground: ArrayList<String>? = null //昵称装饰
    var subtitle: String? = null
    var scheme: String? = null

    /**
     * Only getString inside the array loop can throw. A bad element aborts parse partway, leaving
     * the fields set before it already assigned.
     */
    @Throws(JSONException::class)
    fun parse(json: JSONObject?) {
        if (json == null) return
        manualClose = json.optBoolean("manualClose")
        autoCloseTime = json.optLong("autoCloseTime")
        // optString yields an empty string for a missing key, so after parse these string fields
        // are "" rather than null.
        noticeLevel = json.optString("noticeLevel")
        val jsonArray = json.optJSONArray("nicknameBackground")
        // A missing or empty array leaves nicknameBackground at its previous value, which is null
        // on a fresh instance.
        if (jsonArray != null && jsonArray.length() > 0) {
            val list = ArrayList<String>()
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
            nicknameBackground = list
        }
        subtitle = json.optString("subtitle")
        scheme = json.optString("scheme")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (manualClose) 1.toByte() else 0.toByte())
        dest.writeLong(autoCloseTime)
        dest.writeString(noticeLevel)
        // A null list is written with a length of -1, and createStringArrayList returns null for
        // it, so null survives the round trip.
        dest.writeStringList(nicknameBackground)
        dest.writeString(subtitle)
        dest.writeString(scheme)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        manualClose = parcel.readByte() != 0.toByte()
        autoCloseTime = parcel.readLong()
        noticeLevel = parcel.readString()
        nicknameBackground = parcel.createStringArrayList()
        subtitle = parcel.readString()
        scheme = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimuStyleControlBean> = object : Parcelable.Creator<SimuStyleControlBean> {
            override fun createFromParcel(parcel: Parcel): SimuStyleControlBean? {
                return SimuStyleControlBean(parcel)
            }

            override fun newArray(size: Int): Array<SimuStyleControlBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
