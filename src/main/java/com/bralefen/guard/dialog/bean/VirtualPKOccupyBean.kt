/*
 * Turns an invasion-fight push message into a ChatGift that shows in the chat as a fake gift item.
 * parse rebuilds mGiftBean and its relativeInfo on each call, lets ChatJsonUtils fill virtualFight
 * from the JSON, and stops there when the JSON is null or nothing is parsed. Otherwise it marks
 * the gift properties as a virtual gift and stamps the plugin with the current user as sender and
 * fight status 1. When invadeWindow is present, it also fills the gift name, icon, receiver,
 * author, text and a span from that window and the current user.
 */
package com.bralefen.guard.dialog.bean

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.GiftPropertyAndroid
import com.bralefen.bean.comment.GiftPropertyBean
import com.bralefen.bean.comment.GiftRelativeInfo
import com.bralefen.livespan.lib.base.SpanBean
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtilsLite
import com.qihoo.qchatkit.R

import org.json.JSONObject

class VirtualPKOccupyBean : BasePushMessage() {
    /**
     * Result of parse; the same ChatGift object is kept across calls while its gift bean is
     * replaced.
     */
    var chatGift: ChatGift = ChatGift()
    //构造一个直播间假礼物项: 入侵战斗消息

    override fun parse(obj: JSONObject?) {
        chatGift.mGiftBean = GiftBean()
        chatGift.mGiftBean.relativeInfo = GiftRelativeInfo()
        obj?.let {
            chatGift.mGiftBean.relativeInfo.virtualFight = ChatJsonUtils.parseVirtualPKInfo(obj)
            // All enrichment below depends on virtualFight; without it the gift keeps an empty
            // GiftRelativeInfo.
            if(chatGift.mGiftBean.relativeInfo.virtualFight != null) {
                val relativeInfo = chatGift.mGiftBean.relativeInfo
                // 补充信息
                relativeInfo.property = GiftPropertyBean()
                chatGift.mGiftBean.relativeInfo.property.property_android = GiftPropertyAndroid()
                relativeInfo.property.property_android.business_id = 7

                relativeInfo.property.property_android.effectVirtualGift = 1 // 代表假礼物项
                // 需要大厅动画
                relativeInfo.property.property_android.effectVirtualGiftPublic = 1

                // 假礼物图标
                relativeInfo.property.property_android.pic = relativeInfo.virtualFight.invadeWindow.giftIcon
                // The sender is always the local user, not a value taken from the message.
                relativeInfo.virtualFight.plugin.senderUid = UserUtilsLite.getUid()

                // The plugin and, if present, resultMsg both get fightStatus 1, unlike
                // TabItem.toPlugin, which sets 0.
                relativeInfo.virtualFight.plugin.fightStatus = 1
                relativeInfo.virtualFight.resultMsg?.apply {
                    fightStatus = 1
                }

                // 假礼物项
                relativeInfo.virtualFight.invadeWindow?.apply {
                    chatGift.isInvade = this.isInvade
                    // 假礼物项礼物名称
                    chatGift.mGiftBean.giftname = this.giftName

                    // 假礼物项图标
                    chatGift.mGiftBean.icon = this.giftIcon

                    // 主播
                    chatGift.mReceiver = AuchorBean()
                    // These reads go through the same invadeWindow object that is this inside
                    // apply.
                    chatGift.mReceiver.uid = chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow.receiver
                    chatGift.mReceiver.nickname = chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow.receiverName
                    chatGift.mReceiver.avatar = chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow.receiverAvatar

                    // 构造内容
                    chatGift.mAuthorBean = UserUtils.getCurrentUser()

                    // In mystery mode the author's nickname and, when verifiedinfo exists, its
                    // realname are both replaced by the same localized string.
                    if(UserUtils.isMysteryMod()) {
                        if(chatGift.mAuthorBean.verifiedinfo != null){
                            chatGift.mAuthorBean.verifiedinfo.realname = StringUtilsLite.getString(R.string.lashou_mystical)
                        }
                        chatGift.mAuthorBean.nickname = StringUtilsLite.getString(R.string.lashou_mystical)
                    }
                    // The level fields come from the current-user helpers and overwrite whatever
                    // getCurrentUser returned.
                    chatGift.mAuthorBean.level = UserUtilsLite.getLevel()
                    chatGift.mAuthorBean.authorlevel = UserUtils.getAuthorLevel()
                    // 提示
                    chatGift.text = chatGift.mAuthorBean.getVerifiedName() + "对" + chatGift.mReceiver.nickname + "发起了入侵战斗"

                    // The span wrapper is created only once per ChatGift, so later parses append
                    // another SpanBean to it.
                    if (chatGift.mBaseSpannableImp == null) {
                        chatGift.mBaseSpannableImp = SpanArrayWrapperBuilder.create()
                    }
                    val spanbean = SpanBean()
                    // 66: 发送者信息, 67: 骑士信息
                    spanbean.setData(66, chatGift.mAuthorBean)
                    spanbean.setData(67, chatGift.mAuthorBean.spanKnight)
                    chatGift.mBaseSpannableImp.addSpanBean(spanbean)
                }
            }
        }
    }
}
