/*
 * Builds a share-reminder chat line by coloring the bean's text with the notice colors through
 * ChatSpannableHelper.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.BaseChatText;

/**
 * 根据不同的通知类型生成Notice的聊天文本内容
 */
public class TypeShareNoticeHelper{

    /**
     * 用户分享直播间的分享提醒
     */
    public SpannableStringBuilder buildShareNoticeText(BaseChatText baseChatText) {
       return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColorIds, baseChatText.text);
    }

}
