/*
 * Holds one recommended user's profile and follow state. parseUser builds it from a JSON object,
 * and CREATOR creates instances from a Parcel.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class RecommendUser : Parcelable {
    var nickname: String? = null
    var liveid: String? = null
    var reason: String? = null
    var avatar: String? = null
    var uid: String? = null
    var followed: Boolean = false
    var prid: String? = null
    var prname: String? = null
    var isCollect: Boolean? = true
    var living: Int? = 0

    constructor() {}
    constructor(source: Parcel) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendUser> = object : Parcelable.Creator<RecommendUser> {
            override fun createFromParcel(source: Parcel): RecommendUser {
                return RecommendUser(source)
            }

            override fun newArray(size: Int): Array<RecommendUser?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null only for a null object. Otherwise every field is read with opt* calls, so a
         * missing string key becomes an empty string, a missing boolean becomes false and a
         * missing living becomes 0, which also replaces defaults such as isCollect's true.
         */
        fun parseUser(obj: JSONObject?): RecommendUser? {
            if (obj == null)
                return null
            val user = RecommendUser()
            user.nickname = obj.optString("nickname")
            user.uid = obj.optString("uid")
            user.reason = obj.optString("reason")
            user.avatar = obj.optString("avatar")
            user.followed = obj.optBoolean("followed")
            user.prid = obj.optString("prid")
            user.prname = obj.optString("prname")
            user.liveid = obj.optString("liveid")
            user.isCollect = obj.optBoolean("isCollect")
            user.living = obj.optInt("living")
            return user
        }
    }
}
