/*
 * Renders local tip messages in the notice colors through buildResourceColoredText. Type 11
 * appends chat.peopleup after a fixed label, type -102 fills chat.text into a formatted string,
 * and every other type shows chat.text as it is.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class TypeLocalHelper {

    protected SpannableStringBuilder buildLocalTipsText(ChatLocalTips chat) {
        if (chat.type == 11) {
            // peopleup is concatenated after a space, so a value of 3 yields the label followed by
            // " 3".
            String text = StringUtils.getString(R.string.mn) + " " + chat.peopleup;
            return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColors, text);
        } else if (chat.type == -102) {
            String mute = StringUtils.getString(R.string.mm, chat.text);
            return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColors, mute);
        }
        return ChatSpannableHelper.buildResourceColoredText(0, ChatSpannableHelper.noticeColors, chat.text);
    }

}
