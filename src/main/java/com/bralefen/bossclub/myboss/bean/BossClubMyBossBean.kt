/*
 * Holds one boss member's data and carries it between components as a Parcelable. writeToParcel
 * and the Parcel constructor move the same ten fields in the same order. Boxed numbers go through
 * writeValue and readValue so that nulls survive, strings are written directly, and the two nested
 * beans are written as Parcelables. The Parcel constructor starts from the defaults of the empty
 * constructor and then overwrites each field.
 */
package com.bralefen.bossclub.myboss.bean

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bossclub.main.entity.page.BossClubMemberLevelData
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo
import com.lidroid.xutils.BaseBean

class BossClubMyBossBean() : BaseBean(), Parcelable {
    var expireTime: Long? = 0L
    var id: Long? = 0L
    var joinTime: Long? = 0L
    var memberLevelData: BossClubMemberLevelData? = null
    var roomId: String? = ""
    var score: Int? = 0
    var status: Int? = 0
    var uid: String? = ""
    var unSendGiftDay: Int? = 0
    var userInfo: BossClubUserInfo? = null

    /**
     * True only when status is exactly 1; null, 0 or 2 give false. The adapter passes this into
     * the level label.
     */
    fun isLightOn(): Boolean = status != null && status == 1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(expireTime)
        parcel.writeValue(id)
        parcel.writeValue(joinTime)
        parcel.writeParcelable(memberLevelData, flags)
        parcel.writeString(roomId)
        parcel.writeValue(score)
        parcel.writeValue(status)
        parcel.writeString(uid)
        // userInfo is written before unSendGiftDay, and the reading constructor follows the same
        // order; any added or moved field must change both places.
        parcel.writeParcelable(userInfo, flags)
        parcel.writeValue(unSendGiftDay)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BossClubMyBossBean> {
        override fun createFromParcel(parcel: Parcel): BossClubMyBossBean {
            return BossClubMyBossBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubMyBossBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // The as? cast yields null for a written null or a value of another type instead of
        // throwing.
        expireTime = parcel.readValue(Long::class.java.classLoader) as? Long
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        joinTime = parcel.readValue(Long::class.java.classLoader) as? Long
        memberLevelData = parcel.readParcelable(BossClubMemberLevelData::class.java.classLoader)
        roomId = parcel.readString()
        score = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        uid = parcel.readString()
        userInfo = parcel.readParcelable(BossClubUserInfo::class.java.classLoader)
        unSendGiftDay = parcel.readValue(Int::class.java.classLoader) as? Int
    }
}
