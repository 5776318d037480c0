/*
 * Summary of a defender, with level text, avatar, nickname and uid, and isMystery false by
 * default. ExpeditionAuthorBean holds one of these.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class DefendInfo :Parcelable{
    var levelStr: String? = null
    var avatar: String? = null
    var nickname: String? = null
    var defendUid: String? = null
    var isMystery = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {

    }

}
