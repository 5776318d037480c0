/*
 * Carries the reason, unmute-time text, icon and button label shown at the bottom of a live room
 * while the user is muted. parse fills it from a JSONObject, and parseJsonStr does the same from a
 * JSON string. All five strings pass through a Parcel one by one.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.lidroid.xutils.BaseBean

import org.json.JSONObject

/**
 * 直播间禁言底部显示
 */
class PushLiveForbiddenExtBean() : BaseBean() {
    var btn_txt: String? = ""
    //禁言原因
    var reason: String? = ""
    var reason_sub: String? = ""
    //解禁的时间描述
    var expire: String? = ""
    var icon: String? = ""

    /**
     * True only when all five fields are null or empty, so a default instance counts as invalid,
     * and so does one parsed from JSON that lacks every key.
     */
    fun isInValid(): Boolean {
        return TextUtils.isEmpty(btn_txt) && TextUtils.isEmpty(reason) &&
                TextUtils.isEmpty(reason_sub) && TextUtils.isEmpty(expire) && TextUtils.isEmpty(icon)
    }

    /**
     * A null object keeps the current values; otherwise every field is overwritten, and a missing
     * key becomes an empty string.
     */
    fun parse(json: JSONObject?) {
        if (json == null) {
            return
        }
        btn_txt = json.optString("btn_txt")
        reason = json.optString("reason")
        reason_sub = json.optString("reason_sub")
        expire = json.optString("expire")
        icon = json.optString("icon")
    }

    /**
     * A null or empty string, or text that JSONObject cannot parse, leaves the fields unchanged,
     * because the exception is caught and turned into null.
     */
    fun parseJsonStr(forbiddenExt: String?) {
        if (TextUtils.isEmpty(forbiddenExt)) {
            return
        }
        val jsonObject = try {
            JSONObject(forbiddenExt!!)
        } catch (e: Exception) {
            null
        }
        jsonObject?.let {
            parse(it)
        }
    }


    /**
     * The field order here must match the Parcel constructor below.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(btn_txt)
        parcel.writeString(reason)
        parcel.writeString(reason_sub)
        parcel.writeString(expire)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }


    constructor(parcel: Parcel) : this() {
        btn_txt = parcel.readString()
        reason = parcel.readString()
        reason_sub = parcel.readString()
        expire = parcel.readString()
        icon = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PushLiveForbiddenExtBean> {
        override fun createFromParcel(parcel: Parcel): PushLiveForbiddenExtBean {
            return PushLiveForbiddenExtBean(parcel)
        }

        override fun newArray(size: Int): Array<PushLiveForbiddenExtBean?> {
            return arrayOfNulls(size)
        }
    }

}
