/*
 * Builds the chat-line text for each kind of room notice, one protected builder per notice bean,
 * mostly by passing the bean's text to ChatSpannableHelper with a color set. Several builders
 * first rewrite the bean's own text field, so the bean keeps the chosen text after the call. Some
 * also have side effects tied to the current user (club info, medal). The kick-out and silence
 * builders write slot 0 of the static ChatSpannableHelper.fallbackYellowColors array before
 * building, so the color used depends on the last such write.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatNewAnchorGuide;
import com.bralefen.bean.chat.ChatSilence;
import com.bralefen.bean.chat.ChatSystemForbid;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.qihoo.qchatkit.R;

/**
 * 根据不同的通知类型生成Notice的聊天文本内容
 */
public class TypeNoticeHelper {

    /**
     * liveroom_active_notice	直播间活动推荐消息	无
     */
    protected SpannableStringBuilder buildActiveNoticeText(ChatActiveNotice activeNotice) {
        // Only pos 2 gets the notice color set; any other pos value returns the raw text with no
        // spans at all.
        if (activeNotice.pos == 2) { //公告样式
            return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColorIds, activeNotice.text);
        }
        return new SpannableStringBuilder(activeNotice.text);
    }

    /**
     * liveroom_issue_earnings_text	麦上直播 麦位分成数量 无
     * 主播与听众分别显示各自的描述文本
     */
    protected SpannableStringBuilder buildEarningsText(ChatEarnings earnings) {
        // Overwrites earnings.text with the anchor or audience wording, depending on whether the
        // related id matches the logged-in uid, so the bean itself holds the chosen text
        // afterward.
        if (ChatJsonUtils.isAuthorUidEqual(earnings.mRelateId, UserUtilsLite.getUid())) {
            earnings.text = earnings.anchorDescribe;
        } else {
            earnings.text = earnings.audienceDescribe;
        }
        return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColorIds, earnings.text);
    }

    /**
     * 粉丝团升级通知
     */
    protected SpannableStringBuilder buildFansGroupMemberLevelText(ChatFansGroupMemberLevel groupMemberLevel) {
        // Club info is pushed to FansGroupManager, keyed by the club's anchor uid, only when the
        // upgraded member is the current user and a club bean came with the message. This runs
        // before and apart from text building.
        if (groupMemberLevel.mAuthorBean != null && TextUtils.equals(groupMemberLevel.mAuthorBean.uid, UserUtilsLite.getUid()) && groupMemberLevel.mClubBean != null) {
            String authorUid = groupMemberLevel.mClubBean.anchor_uid;
            FansGroupManager.getInstance().updateClubInfo(authorUid, groupMemberLevel.mClubBean);
        }
        // With show_notice equal to 1, notice_text replaces text; any other value keeps text as
        // received.
        if (groupMemberLevel.show_notice == 1) {
            groupMemberLevel.text = groupMemberLevel.notice_text;
        }
        return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColorIds, groupMemberLevel.text);
    }

    /**
     * liveroom_kick_out	直播间踢人消息	被踢人NickName用黄色显示
     */
    protected SpannableStringBuilder buildKickOutText(ChatKickOut chatKickOut) {
        // The color is read from resources on every call.
        int nobleYellow = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        if (chatKickOut.mAuthorBean != null && chatKickOut.mAuthorBean.noble != null) {
            // The noble id is parsed as an integer, so a non-numeric id throws
            // NumberFormatException out of this builder. Ids 2 and 3 get the noble color and every
            // other id falls back.
            if (Integer.parseInt(chatKickOut.mAuthorBean.noble.id) == 2 || Integer.parseInt(chatKickOut.mAuthorBean.noble.id) == 3) {
                // fallbackYellowColors is a static array shared with buildSilenceText. Slot 0 is
                // overwritten here, and slot 1 holds the default copied into it on the other
                // paths.
                ChatSpannableHelper.fallbackYellowColors[0] = nobleYellow;
            } else {
                ChatSpannableHelper.fallbackYellowColors[0] = ChatSpannableHelper.fallbackYellowColors[1];
            }
        } else {
            ChatSpannableHelper.fallbackYellowColors[0] = ChatSpannableHelper.fallbackYellowColors[1];
        }
        // The author bean and the just-updated color array go to buildCompatText together, so slot
        // 0 must be set first, as above.
        return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chatKickOut.mAuthorBean, ChatSpannableHelper.fallbackYellowColors, chatKickOut.text);
    }

    /**
     * live_level_notification	用户升级消息
     */
    protected SpannableStringBuilder buildLevelText(ChatLevel chatLevel) {
        // Only type 36 rebuilds the text locally, and only when mAuthorBean is present, as the
        // medal update also requires.
        if (chatLevel.type == 36) {
            // The medal is stored locally only when the leveled-up user is the one logged in.
            // Messages about others only change their text.
            if (chatLevel.mAuthorBean != null && TextUtils.equals(chatLevel.mAuthorBean.uid, UserUtilsLite.getUid())) {
                UserUtils.setTuHaoMedal(chatLevel.mAuthorBean.getTuHaoMedal());
            }
            if (chatLevel.mAuthorBean != null) {
                // The text is rebuilt from format resource ns with a single space, the author's
                // verified name and level, replacing whatever text arrived.
                chatLevel.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.ns, " ", chatLevel.mAuthorBean.getVerifiedName(), chatLevel.mAuthorBean.level);
            }
        }
        return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColorIds, chatLevel.text);
    }

    /**
     * liveroom_live_announcement	直播间公告	无
     */
    protected SpannableStringBuilder buildLiveAnnouncementText(ChatLiveAnnouncement chatLiveAnnouncement) {
        // The announcement's notice is inserted into format resource mk. liveAnnouncement must be
        // non-null here.
        String text = StringUtils.getString(com.ixvavan.kuaiya.R.string.mk, chatLiveAnnouncement.liveAnnouncement.notice);
        return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColorIds, text);
    }

    /**
     * 新手主播引导提示
     */
    protected SpannableStringBuilder buildNewAnchorGuideText(ChatNewAnchorGuide chatNewAnchorGuide) {
        // Passes 71.5 dp converted to pixels as the first argument, where every other builder in
        // this class passes 0.
        return ChatSpannableHelper.buildResourceColoredText(DisplayUtils.dpToPx(71.5f), ChatSpannableHelper.noticeColorIds, chatNewAnchorGuide.text);
    }


    /**
     * liveroom_silence	直播间禁言消息	被禁言人NickName用黄色显示
     */
    protected SpannableStringBuilder buildSilenceText(ChatSilence chatSilence) {
        // Same noble-color selection as buildKickOutText. Ids 2 or 3 set slot 0 to the noble
        // color, otherwise slot 0 is reset from slot 1, and a non-numeric id throws.
        int nobleYellow = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        if (chatSilence.mAuthorBean != null && chatSilence.mAuthorBean.noble != null) {
            if (Integer.parseInt(chatSilence.mAuthorBean.noble.id) == 2 || Integer.parseInt(chatSilence.mAuthorBean.noble.id) == 3) {
                ChatSpannableHelper.fallbackYellowColors[0] = nobleYellow;
            } else {
                ChatSpannableHelper.fallbackYellowColors[0] = ChatSpannableHelper.fallbackYellowColors[1];
            }
        } else {
            ChatSpannableHelper.fallbackYellowColors[0] = ChatSpannableHelper.fallbackYellowColors[1];
        }
        return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chatSilence.mAuthorBean, ChatSpannableHelper.fallbackYellowColors, chatSilence.text);
    }

    /**
     * 常规系统消息提示
     */
    protected SpannableStringBuilder buildSystemForbidText(ChatSystemForbid chatSystemForbid) {
        // Uses blueYellowColorIds instead of noticeColorIds. It passes sysname and text as two
        // separate segments, with a leading space on text.
        return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.blueYellowColorIds, chatSystemForbid.sysname, " " + chatSystemForbid.text);
    }

}
