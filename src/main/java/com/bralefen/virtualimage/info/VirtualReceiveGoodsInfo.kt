/*
 * Carries one goods entry as an Android Parcelable, so it can travel inside Intents or Bundles.
 * The Parcel constructor and writeToParcel must keep the same field order and types. The CREATOR
 * companion rebuilds instances through that constructor.
 */
package com.bralefen.virtualimage.info

import android.os.Parcel
import android.os.Parcelable

class VirtualReceiveGoodsInfo() : Parcelable {
    var goodsId: String? = null
    var goodsName: String? = null
    /**
     * Booleans go into the parcel as a single byte, 1 for true and 0 for false. Reading treats any
     * non-zero byte as true.
     */
    var isExpire: Boolean = false
    var expireTitle: String? = null
    var icon: String? = null
    var receiver: String? = null //收件人
    var sender: String? = null //寄件人
    var expireType: String? = null
    var border: String? = null
    /**
     * A freshly built instance starts selected. A copy rebuilt from a parcel takes whatever byte
     * was written.
     */
    var select: Boolean = true

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * on one side only would shift every later read and corrupt the values.
     */
    constructor(parcel: Parcel) : this() {
        goodsId = parcel.readString()
        goodsName = parcel.readString()
        isExpire = parcel.readByte() != 0.toByte()
        expireTitle = parcel.readString()
        icon = parcel.readString()
        receiver = parcel.readString()
        sender = parcel.readString()
        expireType = parcel.readString()
        border = parcel.readString()
        select = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsId)
        parcel.writeString(goodsName)
        parcel.writeByte(if (isExpire) 1 else 0)
        parcel.writeString(expireTitle)
        parcel.writeString(icon)
        parcel.writeString(receiver)
        parcel.writeString(sender)
        parcel.writeString(expireType)
        parcel.writeString(border)
        parcel.writeByte(if (select) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VirtualReceiveGoodsInfo> {
        override fun createFromParcel(parcel: Parcel): VirtualReceiveGoodsInfo {
            return VirtualReceiveGoodsInfo(parcel)
        }

        override fun newArray(size: Int): Array<VirtualReceiveGoodsInfo?> {
            return arrayOfNulls(size)
        }
    }
}
