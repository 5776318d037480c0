/*
 * Describes one recommended voice user, filled from a JSON object by fromJson and used by
 * VoiceAnchorFeed to build its recommends list. It also declares Parcelable through a @JvmField
 * CREATOR, which Android finds by name and which builds instances through the Parcel constructor.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VoiceAnchorUser() : Parcelable {
    var uid: String?= null
    var display_uid: String? = null
    var avatar: String? = null
    var relateid: String? = null
    var record_url: String? = null
    var record_type: String? = null
    var record_content: String? = null
    var record_star: Int = 0
    var liveid: String? = null
    var living: Boolean = false
    var followed: Boolean = false
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceAnchorUser> = object : Parcelable.Creator<VoiceAnchorUser> {
            override fun createFromParcel(source: Parcel): VoiceAnchorUser = VoiceAnchorUser(source)
            override fun newArray(size: Int): Array<VoiceAnchorUser?> = arrayOfNulls(size)
        }

        /**
         * A null object yields null. Otherwise every field is set: optString gives an empty string
         * for a missing key, and optInt and optBoolean fall back to 0 and false, so absent keys
         * never leave a field null.
         */
        fun fromJson(obj: JSONObject?): VoiceAnchorUser? {
            obj ?: return null
            val user = VoiceAnchorUser()
            user.uid = obj.optString("uid");
            user.display_uid = obj.optString("display_uid");
            user.avatar = obj.optString("avatar");
            user.relateid = obj.optString("relateid");
            user.record_url = obj.optString("record_url");
            user.record_type = obj.optString("record_type");
            user.record_content = obj.optString("record_content");
            user.record_star = obj.optInt("record_star");
            user.liveid = obj.optString("liveid");
            user.living = obj.optBoolean("living");
            user.followed = obj.optBoolean("followed");
            return user
        }
    }

    constructor(source: Parcel) : this() {
    }
}
