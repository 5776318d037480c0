/*
 * Turns incoming objects into Notice values for the Provider base class. convert passes Notice
 * objects through unchanged, copies fields out of four chat message types and live announcements,
 * and returns null for null or any other type. buildRedPacketNotice is a separate static factory
 * that builds a red packet notice from a wallet item, leaving type at its default 0. Each message
 * type carries its display time in its own source field, which ends up in Notice.worldDuration in
 * seconds.
 */
package com.bralefen.gift.notice;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatExceedRank;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatTips;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class NoticeProvider extends Provider<Object, Notice> {


    public static Notice buildRedPacketNotice(WorldRedPacketItemBean itemBean) {
        if (itemBean == null) {
            // Callers get null, not an empty notice, for a null item.
            return null;
        }
        Notice notice = new Notice();
        notice.isRedPackage = true;
        notice.worldRedPackageContent = itemBean.comment;
        // Integer division truncates: an amount of 25000 gives 2, and any amount below 10000 gives
        // 0.
        notice.worldRedPackageCount = StringUtils.getString(R.string.c2g,itemBean.amount/10000L);
        AuchorBean senderInfo = itemBean.senderinfo;
        // Without sender info, the name and icon stay null.
        if (senderInfo != null) {
            notice.worldRedPackageUserName = senderInfo.getVerifiedName();
            notice.worldRedPackageUserIcon = itemBean.senderinfo.avatar;
        }
        notice.feedid = itemBean.feedid;
        notice.hostUid = itemBean.hostuid;
        return notice;
    }

    @Override
    protected Notice convert(Object data) {
        if (data != null) {
            if (data instanceof Notice) {
                return (Notice) data;
            }
            // A BaseChat that matches none of the four branches below still yields a Notice, with
            // every field at its default.
            if (data instanceof BaseChat) {
                BaseChat chat = (BaseChat) data;
                Notice notice = new Notice();
                if (chat instanceof ChatGiftWorld) {
                    ChatGiftWorld world = (ChatGiftWorld) chat;
                    notice.type = world.type;
                    notice.text = world.text;
                    notice.sender = world.mAuthorBean;
                    notice.chatBean = world.mExtends;
                    notice.worldMessage = world.worldMessage;
                    notice.receiver = world.mReceiver;
                    GiftBean giftBean = world.mGiftBean;
                    // Each level of the gift property chain may be missing; the world display
                    // fields are filled only when the whole chain is present.
                    if (giftBean != null) {
                        notice.giftname = giftBean.giftname;
                        notice.icon = giftBean.icon;
                        GiftRelativeInfo info = giftBean.relativeInfo;
                        if (info != null) {
                            GiftPropertyBean property = info.property;
                            if (property != null) {
                                GiftPropertyAndroid property_android = property.property_android;
                                if (property_android != null) {
                                    notice.worldDesc = property_android.worldDesc;
                                    notice.worldHeadIcon = property_android.worldHeadIcon;
                                    notice.worldBackground = property_android.worldBackground;
                                    notice.worldIcon = property_android.worldIcon;
                                    notice.worldTitle = property_android.worldTitle;
                                    // A worldDuration of 0.5 or less makes HotTipNoticeView use
                                    // its own 5000 ms hold.
                                    notice.worldDuration = NumberUtils.parseFloat(property_android.worldDuration, 0.0F);
                                }
                            }
                        }
                    }
                    notice.feedid = world.feedid;
                    // The gift object itself is kept as well, but it does not survive parceling.
                    notice.giftBean = world.mGiftBean;
                } else if (chat instanceof ChatTips) {
                    ChatTips chatTips = (ChatTips) chat;
                    notice.type = chatTips.type;
                    notice.text = chatTips.text;
                    notice.rank = chatTips.send_gift_rank;
                    notice.position = chatTips.position;
                    notice.sender = chatTips.mAuchorBean;
                } else if (chat instanceof ChatActiveNotice) {
                    ChatActiveNotice activeNotice = (ChatActiveNotice) chat;
                    notice.type = activeNotice.type;
                    notice.text = activeNotice.text;
                    notice.worldDuration = activeNotice.show_length;
                    notice.worldBackground = activeNotice.unique;
                    notice.fontColor = activeNotice.font_color;
                    // Only this branch sets jumpUrl, so only these notices can compare equal to
                    // other notices; every other converted notice equals only itself.
                    notice.jumpUrl = activeNotice.jump_url;
                } else if (chat instanceof ChatExceedRank) {
                    ChatExceedRank exceedRank = (ChatExceedRank) chat;
                    // The notice is replaced by an ExceedRankNotice built from the message, and
                    // the shared fields are then set on that object.
                    notice = new ExceedRankNotice(exceedRank);
                    notice.type = chat.type;
                    // The text formats the top sender's name, followed by a separator string and
                    // the previous top sender's name when one exists, plus the rank name.
                    notice.text = StringUtils.getString(R.string.blt,
                            exceedRank.topSender.getVerifiedName()
                                    + (exceedRank.lastTopSender != null ? StringUtils.getString(R.string.blw) + exceedRank.lastTopSender.getVerifiedName() : ""), exceedRank.getRankName());
                    // Fixed 3 seconds, which HotTipNoticeView turns into a 3000 ms hold.
                    notice.worldDuration = 3;
                    notice.fontColor = exceedRank.getFontColor();
                }
                return notice;
            } else if (data instanceof LiveAnnouncement) {
                LiveAnnouncement announcement = (LiveAnnouncement) data;
                Notice notice = new Notice();
                // Gets TYPE_LIVE_ANNOUNCE instead of a type from a chat message; liveid and
                // authorid map to feedid and hostUid.
                notice.type = Notice.TYPE_LIVE_ANNOUNCE;
                notice.feedid = announcement.liveid;
                notice.hostUid = announcement.authorid;
                notice.text = announcement.notice;
                return notice;
            } else if (data instanceof Notice) {
                return (Notice) data;
            }
        }
        return null;
    }
}
