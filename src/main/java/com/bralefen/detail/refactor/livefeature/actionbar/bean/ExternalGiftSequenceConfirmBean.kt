/*
 * Holds the confirm-style content for the gift sequence button: an amount line, an icon and three
 * rows of text. The bean is written after the BaseBean data and read back in the same order, so it
 * can be nested inside the sequence bean's Parcel.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class ExternalGiftSequenceConfirmBean : BaseBean {
    var amountContent: String? = ""// 礼物金额统计文字内容，非直入扣币次数
    var icon: String? =""// 图标地址
    var textOne: String? =""// 第一排文案
    var textTwo: String? =""// 第二排文案
    var textThree: String? =""// 第三排文案

    constructor() : super()

    /**
     * The read order must stay the same as the write order in writeToParcel; all five fields are
     * nullable strings, so a null that was written reads back as null.
     */
    constructor(parcel: Parcel) : super(parcel) {
        amountContent = parcel.readString()
        icon = parcel.readString()
        textOne =parcel.readString()
        textTwo =parcel.readString()
        textThree =parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(amountContent)
        dest.writeString(icon)
        dest.writeString(textOne)
        dest.writeString(textTwo)
        dest.writeString(textThree)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object serves as the CREATOR that the outer bean's readParcelable uses to
     * rebuild this class.
     */
    companion object CREATOR : Parcelable.Creator<ExternalGiftSequenceConfirmBean> {
        override fun createFromParcel(parcel: Parcel): ExternalGiftSequenceConfirmBean {
            return ExternalGiftSequenceConfirmBean(parcel)
        }

        override fun newArray(size: Int): Array<ExternalGiftSequenceConfirmBean?> {
            return arrayOfNulls(size)
        }
    }
}
