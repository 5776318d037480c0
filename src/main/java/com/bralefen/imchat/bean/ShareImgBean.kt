/*
 * Carries the data for sharing an image and passes it between Android components as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order that writeToParcel writes them, so
 * the two must change together. The field from is not written, so it comes back as 0.
 */
package com.bralefen.imchat.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 分享图片实体类
 */
class ShareImgBean() : Parcelable {
    constructor(parcel: Parcel) : this() {
        imRecevierID = parcel.readString()
        qhRecevierID = parcel.readString()
        imNum = parcel.readInt()
        qhNum = parcel.readInt()
        contentBin = parcel.readString()
        iconPath = parcel.readString()
        subtype = parcel.readString()
        // A byte of 0 reads as false and any other value reads as true, which matches the 1 and 0
        // written in writeToParcel.
        isImgShare = parcel.readByte() != 0.toByte()
        isOnlyImgShare = parcel.readByte() != 0.toByte()
    }

    var imRecevierID: String? = null
    var qhRecevierID:String? = null
    var imNum = 0
    var qhNum = 0
    var contentBin: String? = null
    var iconPath: String? = null
    var subtype:String? = null
    // 不参与 Parcel 序列化
    var from = 0
    var isImgShare: Boolean = false
    var isOnlyImgShare: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imRecevierID)
        parcel.writeString(qhRecevierID)
        parcel.writeInt(imNum)
        parcel.writeInt(qhNum)
        parcel.writeString(contentBin)
        parcel.writeString(iconPath)
        parcel.writeString(subtype)
        parcel.writeByte(if (isImgShare) 1 else 0)
        parcel.writeByte(if (isOnlyImgShare) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static field with that name to
     * rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ShareImgBean> {
        override fun createFromParcel(parcel: Parcel): ShareImgBean {
            return ShareImgBean(parcel)
        }

        override fun newArray(size: Int): Array<ShareImgBean?> {
            return arrayOfNulls(size)
        }
    }


}
