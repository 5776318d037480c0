/*
 * Describes one tab entry and can turn its occupyMessage into a VirtualPKInfo.Plugin for the guard
 * dialog. toPlugin copies the PKMessage fields plus this item's two bubbles into a new Plugin,
 * taking sender, time and liveId from the caller. Parceling writes and reads only position,
 * tabName, tabType and url, in that order, so every other field comes back at its default after a
 * round trip.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock

import com.bralefen.bean.comment.VirtualPKInfo

class TabItem() : Parcelable {

    var position: String?=null
    var tabName: String?=null
    var tabType: String? = null
    var url: String?=null
    var background: String?=null
    var icon: String?=null
    var actionType: String?=null
    var androidVersion: String? = null
    var clickRedDot :Boolean = false


    var occupyMessage: PKMessage? = null
    var menu: List<TabItem>? = null

    var authorBubble: VirtualPKInfo.Bubble?=null
    var animalBubble : VirtualPKInfo.Bubble?=null


    var plugin: VirtualPKInfo.Plugin? = null

    var canSend:Boolean = true

    var giftGuide:String?=null
    var giftList:MutableList<PKGift>? = null

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one side
     * without the other shifts each value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        position = parcel.readString()
        tabName = parcel.readString()
        tabType = parcel.readString()
        url = parcel.readString()
    }

    /**
     * Returns null when occupyMessage is null; otherwise builds a fresh Plugin on each call, with
     * is_user_image and fightStatus set to 0.
     */
    fun toPlugin(sender: String?, time: Long?, liveId: String?): VirtualPKInfo.Plugin? {
        if (occupyMessage != null) {
            val plugin = VirtualPKInfo.Plugin()
            plugin.conNow = occupyMessage!!.conNow.toInt()
            plugin.conTotal = occupyMessage!!.conTotal.toInt()
            plugin.conProgress = occupyMessage!!.conProgress
            plugin.imageId = occupyMessage!!.imageId
            plugin.giftLevel = occupyMessage!!.giftLevel
            plugin.levelStr = occupyMessage!!.levelStr
            plugin.nickname = occupyMessage!!.nickname
            plugin.roleKey = occupyMessage!!.roleKey
            // A null sender or liveId leaves that Plugin field at whatever Plugin holds by
            // default.
            sender?.let {
                plugin.senderUid = it
            }
            plugin.avatar = occupyMessage!!.avatar
            plugin.endTime = occupyMessage!!.endTime
            plugin.property = occupyMessage!!.property
            // guardEndTime is on the elapsedRealtime clock: endTime minus time is scaled by 1000,
            // so endTime 1000 and time 940 give now plus 60000; with a null time the field is left
            // unset.
            if (time != null) {
                plugin.guardEndTime =
                        SystemClock.elapsedRealtime() + (occupyMessage!!.endTime - time) * 1000
            }
            liveId?.let {
                plugin.liveId = it
            }
            plugin.gender = occupyMessage!!.gender
            plugin.screenshot = occupyMessage!!.screenshot
            plugin.tagImg = occupyMessage!!.tagImg
            plugin.uniqId = occupyMessage!!.uniqId
            plugin.is_user_image = 0
            plugin.isMystery = occupyMessage!!.isMystery
            plugin.fightStatus = 0

            plugin.animalBubble = animalBubble
            plugin.authorBubble = authorBubble
            plugin.randomInvading = occupyMessage!!.randomInvading
            return plugin
        }
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(position)
        parcel.writeString(tabName)
        parcel.writeString(tabType)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the Parcelable.Creator it needs to rebuild a TabItem from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TabItem> {
        override fun createFromParcel(parcel: Parcel): TabItem {
            return TabItem(parcel)
        }

        override fun newArray(size: Int): Array<TabItem?> {
            return arrayOfNulls(size)
        }

    }
}
