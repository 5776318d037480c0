/*
 * Holds one anchor wish as the adapter reads it: the user and seat shown on a row, the progress
 * counts num and targetNum, and the leftTime countdown. The adapter lowers leftTime in place and
 * sets countDownOver when a wish expires. The type string is compared against the companion's
 * constants to classify the wish. Parcel support writes the fields in a fixed order and reads them
 * back in that same order.
 */
package com.bralefen.bossclub.wish.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bralefen.bossclub.main.entity.page.BossClubSeatInfo
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo
import com.lidroid.xutils.BaseBean

/**
 * 老板团主播端心愿项的数据结构
 */
class BossClubAnchorWishBean() : BaseBean() {
    var authorUid: String? = ""

    var beginTime: Long? = 0

    var endTime: Long? = 0

    /**
     * 礼物图标url
     */
    var giftIcon: String? = ""

    /**
     * 礼物名字
     */
    var giftName: String? = ""

    /**
     * 礼物id
     */
    var giftId: String? = ""

    /**
     * 心愿id
     */
    var id: String? = ""

    /**
     * A null value means the wish is not counted down; a number is lowered by one on each adapter
     * tick.
     */
    var leftTime: Long? = 0

    /**
     * 已经达成的数量
     */
    var num: Long? = 0

    var roomId: String? = ""

    /**
     * 座位信息
     */
    var seatInfo: BossClubSeatInfo? = null

    /**
     * 目标的值
     */
    var targetNum: Long? = 0

    var taskContent: String? = ""

    /**
     * 心愿的类型
     */
    var type: String? = ""

    var userInfo: BossClubUserInfo? = null

    /***
     * 是否已经过期
     */
    var countDownOver = false

    /**
     * Must read in exactly the order writeToParcel writes. Long fields use readValue, so a null
     * written there comes back as null, and a value of another type also becomes null through the
     * as? cast.
     */
    constructor(parcel: Parcel) : this() {
        authorUid = parcel.readString()
        beginTime = parcel.readValue(Long::class.java.classLoader) as? Long
        endTime = parcel.readValue(Long::class.java.classLoader) as? Long
        giftIcon = parcel.readString()
        giftName = parcel.readString()
        giftId = parcel.readString()
        id = parcel.readString()
        leftTime = parcel.readValue(Long::class.java.classLoader) as? Long
        num = parcel.readValue(Long::class.java.classLoader) as? Long
        roomId = parcel.readString()
        seatInfo = parcel.readParcelable(BossClubSeatInfo::class.java.classLoader)
        targetNum = parcel.readValue(Long::class.java.classLoader) as? Long
        taskContent = parcel.readString()
        type = parcel.readString()
        userInfo = parcel.readParcelable(BossClubUserInfo::class.java.classLoader)
    }

    /**
     * 是否是送礼型心愿单
     *
     * @return Boolean
     */
    val isGift: Boolean
        get() = TextUtils.equals(TYPE_GIFT, type)

    /**
     * 是否是心动型心愿单
     *
     * @return Boolean
     */
    val isHeaderBeat: Boolean
        get() = TextUtils.equals(TYPE_HEART_BEAT, type)

    /**
     * The order here must match the Parcel constructor, and changing one without the other
     * misassigns fields. writeValue lets the nullable Longs carry null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorUid)
        parcel.writeValue(beginTime)
        parcel.writeValue(endTime)
        parcel.writeString(giftIcon)
        parcel.writeString(giftName)
        parcel.writeString(giftId)
        parcel.writeString(id)
        parcel.writeValue(leftTime)
        parcel.writeValue(num)
        parcel.writeString(roomId)
        parcel.writeParcelable(seatInfo, flags)
        parcel.writeValue(targetNum)
        parcel.writeString(taskContent)
        parcel.writeString(type)
        parcel.writeParcelable(userInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it serves as the Parcelable creator. It also holds the type constants used
     * by isGift and isHeaderBeat, which compare them with the null-tolerant TextUtils.equals, so a
     * null type matches neither.
     */
    companion object CREATOR : Parcelable.Creator<BossClubAnchorWishBean> {
        /**
         * 心动型心愿单
         */
        const val TYPE_HEART_BEAT = "amount"

        /**
         * 送礼型的心愿单
         */
        const val TYPE_GIFT = "giftNum"

        override fun createFromParcel(parcel: Parcel): BossClubAnchorWishBean {
            return BossClubAnchorWishBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubAnchorWishBean?> {
            return arrayOfNulls(size)
        }
    }
}
