/*
 * Holds the button data for the gift sequence feature and carries it across an Android Parcel. The
 * parcel constructor reads the BaseBean part first, then each field in the order writeToParcel
 * writes it. The task and confirm beans travel as nested Parcelables. Read-only helpers turn the
 * integer codes for type, bubble, content and version into booleans or numbers, using the
 * constants in the companion.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.lidroid.xutils.BaseBean

/**
 *　存储肉鸽的按钮数据
 */
class ExternalGiftSequenceBean : BaseBean {
    var feedId: String? = ""// 视频流id
    var configId: Long = 0L //　礼物肉鸽连续投递本期code
    var type: Int = 0 //礼物肉鸽投递礼物后展示模式： 2-群成员卡片形式 3-其他礼物形式 4-免费礼物形式
    var taskId: Long = 0L //任务id
    var ext: String? = "" // taskInfo as the server sends it (json), parsed by the manager
    var taskInfo: ExternalGiftSequenceTaskBean? = null //当前礼物信息(按钮样式)
    var confirmContent: ExternalGiftSequenceConfirmBean? = null //confirm样式
    var showBubble: Int = 0//是否有小气泡消息提示，1表示有，0表示没有
    var bubbleContent: String? = "" //气泡提示内容
    var toast: String? = ""//点击任务某奖励后的提示语
    var version: String? = ""//版本号
    var scene: String? = ""//埋点参数
    var showContent: Int = 0 // 是否有速配线索，1表示有，0表示没有

    constructor() : super()

    /**
     * Must read fields in exactly the order writeToParcel writes them, including ext last; a field
     * added to only one side, or at a different position, shifts every later value onto the wrong
     * bytes.
     */
    constructor(parcel: Parcel ) : super(parcel) {
        feedId = parcel.readString()
        configId= parcel.readLong()
        type =parcel.readInt()
        taskId =parcel.readLong()
        // writeParcelable records a null marker for a null bean, so taskInfo and confirmContent
        // come back null when they were null on the writing side.
        taskInfo =parcel.readParcelable(ExternalGiftSequenceTaskBean::class.java.classLoader)
        confirmContent =parcel.readParcelable(ExternalGiftSequenceTaskBean::class.java.classLoader)
        showBubble =parcel.readInt()
        bubbleContent =parcel.readString()
        toast = parcel.readString()
        version = parcel.readString()
        scene = parcel.readString()
        showContent = parcel.readInt()
        ext = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(feedId)
        dest.writeLong(configId)
        dest.writeInt(type)
        dest.writeLong(taskId)
        dest.writeParcelable(taskInfo,flags)
        dest.writeParcelable(confirmContent,flags)
        dest.writeInt(showBubble)
        dest.writeString(bubbleContent)
        dest.writeString(toast)
        dest.writeString(version)
        dest.writeString(scene)
        dest.writeInt(showContent)
        dest.writeString(ext)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin exposes this companion as the static CREATOR field that Android looks up to rebuild
     * the bean; newArray returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<ExternalGiftSequenceBean> {
        override fun createFromParcel(parcel: Parcel):ExternalGiftSequenceBean {
            return ExternalGiftSequenceBean(parcel)
        }

        override fun newArray(size: Int): Array<ExternalGiftSequenceBean?> {
            return arrayOfNulls(size)
        }

        const val TYPE_GROUP_CARD = 2
        const val TYPE_OTHER_GIFT = 3
        const val TYPE_FREE_GIFT = 4
        const val SHOW_CONTENT_YES = 1
        const val SHOW_BUBBLE_YES = 1
    }

    //服务器下发的version是一个数字，为空时返回0，解析失败返回-1
    val versionValue: Long get() {
        // TextUtils.isEmpty covers both null and "", so either gives 0. For example "12" gives 12,
        // while "1.2" throws NumberFormatException and gives -1.
        if (TextUtils.isEmpty(version)) {
            return 0L
        }
        return try {
            version?.toLong() ?: 0L
        } catch (e: Exception) {
            -1L
        }
    }

    //判断按钮数据是否有效
    fun isValid(): Boolean {
        // taskId defaults to 0, so a bean built with the no-argument constructor and never filled
        // counts as invalid.
        return taskId != 0L
    }

    //是否展示速配线索
    fun showContent(): Boolean {
        return showContent == SHOW_CONTENT_YES
    }

    /**
     * Each type check compares with a single constant, so the default type 0 or any unlisted value
     * makes all three checks false.
     */
    val isGroupCard: Boolean get() {
        return type == TYPE_GROUP_CARD
    }

    val isOtherGift: Boolean get() {
        return type == TYPE_OTHER_GIFT
    }

    val isFreeGift: Boolean get() {
        return type == TYPE_FREE_GIFT
    }

    //是否显示气泡消息
    fun showBubble(): Boolean {
        // Only 1 means show; the default 0 and any other value hide the bubble.
        return showBubble == SHOW_BUBBLE_YES
    }
}
