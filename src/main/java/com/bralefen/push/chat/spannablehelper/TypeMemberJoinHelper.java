/*
 * Builds join and quit lines and tourist label lines. buildJoinText and buildJoinQuitText both
 * lead to buildJoinQuitSpannable. It uses a clickable join spannable for "virtual_invade" entries
 * and a plain one with an optional channel tag otherwise. buildTouristLabel turns the message's
 * tourist label into nickname plus label text. All of them return null when the needed name or
 * label is missing.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TypeMemberJoinHelper {


    /**
     * Shows the nickname followed by a label: authorLabel when the label's userid matches the
     * current user, userLabel otherwise. Each "#" in the label becomes a space.
     */
    private SpannableStringBuilder buildTouristLabelText(ChatJoinQuit.TouristUserLabel label) {
        if (label == null) return null;
        String nick = label.nickname;
        if (TextUtils.isEmpty(nick)) return null;
        String alias = ChatJsonUtils.isAuthorUidEqual(label.userid, UserUtilsLite.getUid()) ? label.authorLabel : label.userLabel;
        if (TextUtils.isEmpty(alias)) return null;
        alias = alias.replace("#", " ");

        SpannableStringBuilder spannableString = null;
        List<String> mString = new ArrayList<>();
        String pre = StringUtils.format("%s%s%s", "", nick, " ");
        mString.add(pre);
        mString.add(alias);
        int[] colors = ChatSpannableHelper.yellowColorIds;
        int length = mString.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(mString.get(i));
        }
        // E.g. nick "Bo" and label "new user" give "Bo new user". The whole string gets color 0,
        // then a second span from indexOf(nick) to its end, here 0 to 2, recolors the name with
        // color 1; both entries are resource ids resolved through getColor.
        int index1 = builder.indexOf(nick);
        spannableString = new SpannableStringBuilder(builder.toString());
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[0]));
        spannableString.setSpan(colorSpan1, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        int count1 = index1;
        ForegroundColorSpan colorSpan7 = new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colors[1]));
        count1 = count1 + nick.length();
        spannableString.setSpan(colorSpan7, index1, count1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }



    private SpannableStringBuilder buildJoinQuitSpannable(ChatJoinQuit chat, boolean joinFission, View.OnClickListener listener) {
        if (chat != null && chat.mAuthorBean != null) {
            String channel = "";
            // The channel tag is used only when joinFission is true, and a null or empty tag
            // becomes "", so buildJoinSpannable never receives null.
            if (joinFission) {
                channel = chat.channelTag;
                if (channel != null && !channel.equals("")) {
                    channel = chat.channelTag;
                } else {
                    channel = "";
                }
            }

            String verifyName = chat.mAuthorBean.getVerifiedName();
            int level = chat.mAuthorBean.level;
            // A null verified name returns null before either builder runs, so an author without a
            // name yields no line.
            if (verifyName == null) return null;
            // If either joinFrom field equals "virtual_invade" the line becomes clickable through
            // the listener; in every other case the listener goes unused.
            if ("virtual_invade".equals(chat.joinFrom) || "virtual_invade".equals(chat.NewJoinFrom)) {
                return ChatSpannableHelper.ChatTextSpannableCompat.buildClickableJoinSpannable(chat, chat.mAuthorBean, verifyName, level, listener);
            } else {
                return ChatSpannableHelper.ChatTextSpannableCompat.buildJoinSpannable(chat, chat.mAuthorBean, verifyName, level, channel);
            }
        }

        return null;
    }

    protected SpannableStringBuilder buildJoinText(ChatJoinQuit quit, View.OnClickListener listener) {
        // Plain joins always pass joinFission false, so they never show a channel tag.
        return buildJoinQuitText(quit, false, listener);
    }

    protected SpannableStringBuilder buildJoinQuitText(ChatJoinQuit chat, boolean joinFission, View.OnClickListener listener) {
        return buildJoinQuitSpannable(chat, joinFission, listener);
    }

    public SpannableStringBuilder buildTouristLabel(ChatJoinQuit joinQuit) {
        // joinQuit must be non-null; a null label, an empty nickname or an empty label gives null.
        return buildTouristLabelText(joinQuit.mTouristUserLabel);
    }

}
