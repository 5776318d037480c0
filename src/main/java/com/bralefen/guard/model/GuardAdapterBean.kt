/*
 * Holds the display data for one guard entry, built from a VirtualPKInfo.Plugin by
 * buildFromPlugin. Each entry is either a monster (isMonstor) or a user image, and that flag
 * decides which fields equals compares and how roleBean, personInfo, screenshot, imageId and
 * configCacheDir are filled. Parcelable support carries only ten fields: guardEndTime, nickname,
 * avatar, roleKey, isMonstor, conNow, conTotal, imageId, giftLevel and configCacheDir, so every
 * other field is back at its default after a parcel round trip.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bralefen.bean.NobleBean
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.bean.equipments.EquipmentsBean
import com.bralefen.manager.PreferenceManager
import com.bralefen.virtualimage.info.VirtualCommonBean
import com.bralefen.virtualimage.info.VirtualPersonInfo
import com.bralefen.virtualimage.manager.VirtualCommonManager
import com.bralefen.virtualimage.manager.VirtualGiftManager

class GuardAdapterBean : Parcelable{
    var liveId:String?=null
    var guardEndTime:Long=0L
    var nickname:String?=null
    var avatar:String?=null
    var roleKey:String?=null
    /**
     * Set true only when the plugin's is_user_image is 0; any value other than 0 or 1 leaves it
     * false, so the entry is handled as a user image.
     */
    var isMonstor:Boolean =false
    var personInfo: VirtualPersonInfo?=null
    var conNow:Int=0
    var conTotal:Int=0
    var imageId: String? = null
    var giftLevel = 0
    /**
     * buildFromPlugin sets this to "cache" for user images and "yeguai" for monsters.
     */
    var configCacheDir: String? = null//资源路径
    var uid:String?=null
    var levelStr:String?=null
    var roleBean: VirtualCommonBean.GenderBean? = null
    var animalBubble:VirtualPKInfo.Bubble?=null
    var userBubble:VirtualPKInfo.Bubble?=null
    var authorBubble:VirtualPKInfo.Bubble?=null//主播本人
    var userMystery:Boolean = false
    var noble: NobleBean? = null
    var equipments:EquipmentsBean?=null
    var uniqId: String? = null
    var tagImg: String?=null
    /**
     * 厨房打架状态,0抢占中,1主播守护,2娱乐守护
     */
    var fightStatus = 0
    /**
     * For monsters with an empty plugin screenshot, this falls back to the role bean's screenshot.
     */
    var screenshot: String? = null
    var conProgress = 0
    var invadeData: VirtualPKInfo.InvadeUser? = null
    var randomInvading = false
    /**
     * 是否是神秘人，关注主播才展示
     */
    var isMystery = false
    /**
     * 远征攻击
     */
    var expedition: VirtualPKInfo.Expedition? = null
    /**
     * 是否是直播
     */
    var isLive = false

    constructor()
    /**
     * Only the receiver's isMonstor picks the rule. Monsters match on roleKey, levelStr, uniqId
     * and tagImg. User images match on uid, personInfo (by its own equals), uniqId, giftLevel and
     * fightStatus. TextUtils.equals treats two nulls as equal, so two entries with every compared
     * string null count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other is GuardAdapterBean){
            if(isMonstor){
                return TextUtils.equals(roleKey,other.roleKey)
                        && TextUtils.equals(levelStr,other.levelStr)
                        && TextUtils.equals(uniqId,other.uniqId)
                        && TextUtils.equals(tagImg,other.tagImg)
            }else{
               return TextUtils.equals(uid,other.uid)
                        && personInfo == other.personInfo
                        && TextUtils.equals(uniqId,other.uniqId)
                        && giftLevel ==other.giftLevel
                       && fightStatus == other.fightStatus

            }
        }
        // Reached for null or for any object that is not a GuardAdapterBean; Any.equals is
        // reference identity, so this returns false in those cases.
        return super.equals(other)
    }

    override fun toString(): String {
        return "GuardAdapterBean(liveId=$liveId, guardEndTime=$guardEndTime, nickname=$nickname, avatar=$avatar, roleKey=$roleKey, isMonstor=$isMonstor, personInfo=$personInfo, conNow=$conNow, conTotal=$conTotal, imageId=$imageId, giftLevel=$giftLevel, configCacheDir=$configCacheDir, uid=$uid, levelStr=$levelStr, roleBean=$roleBean, animalBubble=$animalBubble, userBubble=$userBubble, uniqId=$uniqId, screenshot=$screenshot, fightStatus=$fightStatus, invadeData=$invadeData, expedition=$expedition)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuardAdapterBean> = object : Parcelable.Creator<GuardAdapterBean> {
            override fun createFromParcel(parcel: Parcel): GuardAdapterBean {
                return GuardAdapterBean(parcel)
            }

            override fun newArray(size: Int): Array<GuardAdapterBean?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun toGuardAdapterBean(plugin: VirtualPKInfo.Plugin?, isLiveRoom: Boolean):GuardAdapterBean? {
            return buildFromPlugin(plugin, isLiveRoom)
        }
        @JvmStatic
        fun buildFromPlugin(plugin: VirtualPKInfo.Plugin?,  isLiveRoom:Boolean):GuardAdapterBean? {
            // The preference check runs before the plugin is looked at, so with either feature off
            // the result is null even for a non-null plugin.
            if (!PreferenceManager.isVirtualImageEnabled() || !PreferenceManager.isVirtualGuardEnabled()) return null
            val guard = GuardAdapterBean()
            guard.isLive = isLiveRoom
            // A null plugin skips this block and falls through to return null.
            plugin?.let {
                guard.liveId =  it.liveId
                // 0 marks a monster and 1 a user image; other values leave the default false.
                when (it.is_user_image) {
                    0 -> {
                        guard.isMonstor = true
                    }
                    1 -> {
                        guard.isMonstor = false
                    }
                }

                guard.isMystery = it.isMystery
                guard.guardEndTime = it.guardEndTime
                guard.roleKey = it.roleKey
                guard.imageId = it.imageId
                guard.conNow = it.conNow
                guard.conTotal = it.conTotal
                guard.conProgress = it.conProgress
                guard.uid = it.uid
                guard.userMystery = it.userMystery
                guard.noble = it.noble
                guard.equipments=it.equipments
                guard.levelStr = it.levelStr
                guard.giftLevel = it.giftLevel
                guard.nickname= it.nickname
                guard.avatar = it.avatar
                guard.animalBubble = it.animalBubble
                guard.userBubble = it.userBubble
                guard.authorBubble = it.authorBubble
                guard.uniqId = it.uniqId
                guard.screenshot = it.screenshot
                guard.tagImg = it.tagImg
                guard.fightStatus = it.fightStatus
                guard.invadeData = it.invadeData
                guard.expedition = it.expedition
                guard.randomInvading = it.randomInvading
                // User image: the role bean is looked up by roleKey, and personInfo is built by
                // VirtualGiftManager from the plugin's property with false as the second argument.
                if (!guard.isMonstor) {
                    guard.roleBean = VirtualCommonManager.getInstance().getBeanByKey(it.roleKey)
                    guard.personInfo = VirtualGiftManager.getInstance().getSenderImage(it.property,false)
                    guard.configCacheDir = "cache"
                } else {
                    guard.roleBean = VirtualCommonManager.getInstance().getBeanByKey(it.roleKey)
                    // The role bean can be null when the key is unknown, in which case the
                    // screenshot stays empty.
                    if (TextUtils.isEmpty(guard.screenshot)) {
                        guard.screenshot = guard.roleBean?.screenshot
                    }
                    guard.configCacheDir = "yeguai"
                    guard.roleKey = it.roleKey
                    // The plugin's imageId copied earlier is overwritten here, so a monster's
                    // imageId always equals its roleKey.
                    guard.imageId = it.roleKey
                }
                return guard
            }
            return null
        }
    }
    /**
     * Write order must match the Parcel constructor's read order exactly; the boolean goes out as
     * a byte of 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(guardEndTime)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(roleKey)
        parcel.writeByte(if (isMonstor) 1 else 0)
        parcel.writeInt(conNow)
        parcel.writeInt(conTotal)
        parcel.writeString(imageId)
        parcel.writeInt(giftLevel)
        parcel.writeString(configCacheDir)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Read back through CREATOR, in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this() {
        guardEndTime = parcel.readLong()
        nickname = parcel.readString()
        avatar = parcel.readString()
        roleKey = parcel.readString()
        // Any non-zero byte reads back as true, matching the 1 written for a monster.
        isMonstor = parcel.readByte() != 0.toByte()
        conNow = parcel.readInt()
        conTotal = parcel.readInt()
        imageId = parcel.readString()
        giftLevel = parcel.readInt()
        configCacheDir = parcel.readString()
    }


}
