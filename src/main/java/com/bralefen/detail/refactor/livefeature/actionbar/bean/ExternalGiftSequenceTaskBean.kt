/*
 * Describes the gift currently offered by the sequence button: its id, icon, name and odds, plus
 * the count and cooldown fields. It is written into a Parcel and read back from one. The Parcel
 * order differs from the declaration order, because giftName and odds are placed last. STATUS_SHOW
 * decides whether this gift is the one on display.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class ExternalGiftSequenceTaskBean : BaseBean {
    var giftId: String? = ""// 礼物id
    var icon: String? = ""// 礼物icon
    var giftName: String? = "" //礼物名称
    var odds: Float = 0f// 坐骑概率
    var usableNum: Int = 0//目前可领取的补招
    var initCoolTime: Int = 0//初始补招间隔，单位秒，用来动态更新补招数
    var step: Int = 0//补招间隔对应的步长
    var coolTime: Int = 0//补招间隔，单位秒
    var status: Int = 0 //是否在当前 默认0不展示 1展示当前礼物

    constructor() : super()

    /**
     * The order read here is giftId, icon, usableNum, initCoolTime, step, coolTime, status,
     * giftName, odds. It has to match writeToParcel field for field, including the float read
     * last.
     */
    constructor(parcel: Parcel) : super(parcel) {
        giftId = parcel.readString()
        icon = parcel.readString()
        usableNum = parcel.readInt()
        initCoolTime = parcel.readInt()
        step = parcel.readInt()
        coolTime = parcel.readInt()
        status = parcel.readInt()
        giftName = parcel.readString()
        odds = parcel.readFloat()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(giftId)
        dest.writeString(icon)
        dest.writeInt(usableNum)
        dest.writeInt(initCoolTime)
        dest.writeInt(step)
        dest.writeInt(coolTime)
        dest.writeInt(status)
        dest.writeString(giftName)
        dest.writeFloat(odds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalGiftSequenceTaskBean> {
        override fun createFromParcel(parcel: Parcel): ExternalGiftSequenceTaskBean {
            return ExternalGiftSequenceTaskBean(parcel)
        }

        override fun newArray(size: Int): Array<ExternalGiftSequenceTaskBean?> {
            return arrayOfNulls(size)
        }

        const val STATUS_SHOW = 1
    }

    /**
     * Only status 1 counts as shown; the default 0 and any other value return false.
     */
    fun isShowStatus(): Boolean {
        return status == STATUS_SHOW
    }

}
