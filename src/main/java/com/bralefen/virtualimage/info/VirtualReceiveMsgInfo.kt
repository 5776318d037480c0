/*
 * Holds one received message as a Parcelable, with sender and receiver details, a read flag and
 * two Long timestamps. The Parcel constructor mirrors writeToParcel field by field, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.bralefen.virtualimage.info

import android.os.Parcel
import android.os.Parcelable

class VirtualReceiveMsgInfo() : Parcelable {
    var senderName: String? = null//寄件人名称
    var senderIcon: String? = null//寄件人头像
    var id: String? = null
    var isRead: Boolean = false
    var receiver: String? = null//收件人
    var sender: String? = null//寄件人
    var time: String? = null
    /**
     * Both timestamps default to 0. They are written with writeLong after all string and byte
     * fields, so they must stay last on both sides.
     */
    var modTime: Long = 0
    var addTime: Long = 0

    /**
     * Must read in the same sequence writeToParcel writes: three strings, one byte for isRead,
     * three more strings, then two longs.
     */
    constructor(parcel: Parcel) : this() {
        senderName = parcel.readString()
        senderIcon = parcel.readString()
        id = parcel.readString()
        isRead = parcel.readByte() != 0.toByte()
        receiver = parcel.readString()
        sender = parcel.readString()
        time = parcel.readString()
        modTime = parcel.readLong()
        addTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(senderName)
        parcel.writeString(senderIcon)
        parcel.writeString(id)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeString(receiver)
        parcel.writeString(sender)
        parcel.writeString(time)
        parcel.writeLong(modTime)
        parcel.writeLong(addTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VirtualReceiveMsgInfo> {
        override fun createFromParcel(parcel: Parcel): VirtualReceiveMsgInfo {
            return VirtualReceiveMsgInfo(parcel)
        }

        override fun newArray(size: Int): Array<VirtualReceiveMsgInfo?> {
            return arrayOfNulls(size)
        }
    }

}
