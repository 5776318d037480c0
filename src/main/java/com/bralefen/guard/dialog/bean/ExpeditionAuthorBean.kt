/*
 * Describes one live author entry: audience count, heat, charm level, identity, live id, status
 * and an optional DefendInfo. GuardInvadeBean holds a list of these entries.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class ExpeditionAuthorBean : Parcelable {
    var watching: Long = 0//在线人数

    var avatar: String? = null //头像url
    var charmLevel: Int = 0//魅力等级
    var currentHeat: Long = 0 //热度值
    var defendInfo: DefendInfo? = null
    var nickname: String? = null //昵称
    var uid: String? = null
    var liveId :String? =null
    var status = 0
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {

    }

}
