/*
 * Appends a user's entry label, in a fixed color, to the text of a join/quit chat message in
 * place. It does this only when the message has a label, its related id matches the logged-in
 * user, and the chosen text is non-empty.
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.user.UserUtilsLite;

class UserLabelInjector {

    /**
     * The color is parsed once, when the class is initialized.
     */
    private static int labelColor = Color.parseColor("#F78539");

    static void appendUserLabel(boolean isLarge, ChatJoinQuit chat) {
        ChatJoinQuit.UserEntryLabel label = chat.userEntryLabel;
        if (label == null) {
            return;
        }
        if (!ChatJsonUtils.isAuthorUidEqual(chat.mRelateId, UserUtilsLite.getUid())) {
            return;
        }
        // isLarge chooses which of the bean's two builders is modified. The other one is left
        // without the label.
        SpannableStringBuilder textSpan = isLarge ? chat.mLargeChatText : chat.mChatText;
        if (TextUtils.isEmpty(textSpan)) {
            return;
        }
        try {
            // start is the old length, so the color span covers exactly the appended space and
            // label.
            int start = textSpan.length();
            textSpan.append(" " + label.label);
            textSpan.setSpan(new ForegroundColorSpan(labelColor), start, textSpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {

        }
    }

}
