/*
 * Turns a ChatMsg into a colored spannable line for the chat list. It works out whether the
 * message opens with an @ of the signed-in user and strips that mention. It then picks the
 * author's display name, fills the four slots of the shared ChatSpannableHelper.colorBuffer and
 * hands everything to buildCompatTextFallback. Both private helpers build the same "@" + current
 * name prefix, so they agree on what counts as a self mention. colorBuffer is a static array that
 * each call overwrites, so it must be filled right before the build call that reads it.
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.qihoo.qchatkit.R;

public class TypeChatHelper {

    private String stripSelfAtPrefix(String text) {
        if (TextUtils.isEmpty(text)) return text;
        String selfAt = "@" + UserUtilsLite.getRealnameOrNickname();
        if (text.indexOf(selfAt) == 0) {
            if (text.length() == selfAt.length()) return null;
            else text = text.substring(selfAt.length(), text.length());
        }
        return text;
    }

    /**
     * Only received messages in a logged-in session count, so a message the user sent is never
     * treated as mentioning them.
     */
    private boolean startsWithSelfAt(String text, boolean isSender) {
        if (TextUtils.isEmpty(text)) return false;
        if (isSender) return false;
        if (!UserUtilsLite.hasToken()) return false;
        return text.indexOf("@" + UserUtilsLite.getRealnameOrNickname()) == 0;
    }

    public SpannableStringBuilder buildChatText(ChatMsg msg) {
        if (msg == null) return null;

        final boolean startsWithSelfAt = startsWithSelfAt(msg.text, msg.isSender);
        String text = msg.text;
        SpannableStringBuilder strActPlusUname = null;
        // A text that was only the mention comes back null here and becomes "" on the next line,
        // so the builder never receives null text.
        if (startsWithSelfAt) text = stripSelfAtPrefix(text);
        if (TextUtils.isEmpty(text)) text = "";
        String alias = null;
        if (msg.mAuthorBean != null) {
            String verifiedName = msg.mAuthorBean.getVerifiedName();
            if (!TextUtils.isEmpty(verifiedName)) alias = verifiedName;
        }
        // With no author or an empty verified name the alias is blank, and the space appended
        // later still separates it from the text.
        if (alias == null) alias = "";
        String songTip = null;
        int whiteColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_yellow);
        int nobleColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        int nobleCrownColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_king_color);
        int songyellowColor = BaseApplication.getContext().getResources().getColor(R.color.chat_yellow);
        int yellowColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_notice_color);
        // Official authors get the notice color in all four slots and skip the noble and song
        // rules below.
        boolean isOfficialUser = msg.mAuthorBean != null && msg.mAuthorBean.verifiedinfo != null && msg.mAuthorBean.verifiedinfo.official;
        if (isOfficialUser) {
            ChatSpannableHelper.colorBuffer[0] = yellowColor;
            ChatSpannableHelper.colorBuffer[1] = yellowColor;
            ChatSpannableHelper.colorBuffer[2] = yellowColor;
            ChatSpannableHelper.colorBuffer[3] = yellowColor;
        } else {
            ChatSpannableHelper.colorBuffer[0] = whiteColor;
            ChatSpannableHelper.colorBuffer[1] = Color.WHITE;
            ChatSpannableHelper.colorBuffer[2] = Color.WHITE;
            ChatSpannableHelper.colorBuffer[3] = Color.WHITE;
            // noble.id is parsed as an integer. Ids 2 and 3 recolor slot 0, id 3 with the crown
            // color and id 2 with the join color, while every other id keeps the default.
            if (msg.mAuthorBean != null && msg.mAuthorBean.noble != null && (Integer.parseInt(msg.mAuthorBean.noble.id) == 2 || Integer.parseInt(msg.mAuthorBean.noble.id) == 3)) {
                if (Integer.parseInt(msg.mAuthorBean.noble.id) == 3) {
                    ChatSpannableHelper.colorBuffer[0] = nobleCrownColor;
                } else {
                    ChatSpannableHelper.colorBuffer[0] = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_join_color);
                }
            } else {
                ChatSpannableHelper.colorBuffer[0] = whiteColor;
            }
            // For type 9 with a positive songid, slot 1 takes the noble color only for noble id 3.
            // Slot 2 turns song-yellow and a tip string is added only when mRelateId matches the
            // current uid.
            if (msg.type == 9 && msg.songid > 0) {
                if (msg.mAuthorBean != null && msg.mAuthorBean.noble != null && Integer.parseInt(msg.mAuthorBean.noble.id) == 3) {
                    ChatSpannableHelper.colorBuffer[1] = nobleColor;
                } else {
                    ChatSpannableHelper.colorBuffer[1] = Color.WHITE;
                }
                if (ChatJsonUtils.isAuthorUidEqual(msg.mRelateId, UserUtilsLite.getUid())) {
                    songTip = StringUtils.getString(com.ixvavan.kuaiya.R.string.mt);
                    ChatSpannableHelper.colorBuffer[2] = songyellowColor;
                }
            } else {
                // For every other message type, an author with noble id 3 gets the crown color on
                // slots 1 to 3.
                if (msg.mAuthorBean != null && msg.mAuthorBean.noble != null && Integer.parseInt(msg.mAuthorBean.noble.id) == 3) {
                    ChatSpannableHelper.colorBuffer[1] = nobleCrownColor;
                    ChatSpannableHelper.colorBuffer[2] = nobleCrownColor;
                    ChatSpannableHelper.colorBuffer[3] = nobleCrownColor;
                }
            }
        }

        // The self-mention variant passes an extra resource string between the alias and the
        // stripped text, so the mention is shown with that string instead of the raw "@name".
        if (startsWithSelfAt) {
            strActPlusUname = ChatSpannableHelper.ChatTextSpannableCompat.buildCompatTextFallback(msg.mAuthorBean, ChatSpannableHelper.colorBuffer, alias + " ", StringUtils.getString(com.ixvavan.kuaiya.R.string.ms), text, songTip);
        } else {
            strActPlusUname = ChatSpannableHelper.ChatTextSpannableCompat.buildCompatTextFallback(msg.mAuthorBean, ChatSpannableHelper.colorBuffer, alias + " ", text, songTip);
        }

        return strActPlusUname;
    }

}
