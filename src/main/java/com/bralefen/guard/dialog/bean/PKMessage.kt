/*
 * Holds one PK entry's data, from avatar, nickname and progress counters to animation settings,
 * and can pass part of it through an Android Parcel. writeToParcel writes the attribute list,
 * avatar, conNow, conTotal, endTime, nickname, power and occupyBy, and the Parcel constructor
 * reads them back in that order; CREATOR calls that constructor. Every other field is left out of
 * the stream and has its default value after unparcelling.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * @description pk信息
 */
class PKMessage() : BaseBean() {

    var attributeList: MutableList<PKAttr>? = null
    var avatar: String? = null
    var conNow: Long = 0
    var conTotal: Long = 0
    var endTime: Long = 0
    var nickname: String? = null
    var power: String? = null
    var roleKey: String? = null

    var occupyBy = 0

    var isEmpty = false

    var backgroundImage: String? = null

    var isMystery = false

    var randomInvading = false

    var skillName: String? = null
    var skillBanner: String? = null
    var conProgress = 0

    var tagImg: String? = null

    var uniqId: String? = null

    var invadeGiftId: String? = null

    var imageId: String? = null

    var screenshot: String? = null

    var giftId: String? = null

    var giftAmount:Long = 0

    var gender: String? = null

    /**
     * 属性
     */
    var property: String? = null

    var appraise: AnimPlatform? = null   //评价

    var transform: AnimPlatform? = null   //变身

    var currentExp = 0L //当前等级经验

    var nextLevelExp = 0L //下一等级经验

    var giftLevel = 0

    var levelStr:String? = null

    constructor(parcel: Parcel) : this() {
        // createTypedArrayList pairs with writeTypedList and uses PKAttr.CREATOR to rebuild each
        // element; a null list written by the sender reads back as null.
        attributeList = parcel.createTypedArrayList(PKAttr.CREATOR)
        avatar = parcel.readString()
        conNow = parcel.readLong()
        conTotal = parcel.readLong()
        endTime = parcel.readLong()
        nickname = parcel.readString()
        power = parcel.readString()
        occupyBy = parcel.readInt()
    }

    /**
     * Write order must mirror the Parcel constructor exactly, since the reader relies on position
     * alone.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(attributeList)
        parcel.writeString(avatar)
        parcel.writeLong(conNow)
        parcel.writeLong(conTotal)
        parcel.writeLong(endTime)
        parcel.writeString(nickname)
        parcel.writeString(power)
        parcel.writeInt(occupyBy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PKMessage> {
        override fun createFromParcel(parcel: Parcel): PKMessage {
            return PKMessage(parcel)
        }

        override fun newArray(size: Int): Array<PKMessage?> {
            return arrayOfNulls(size)
        }
    }
}
