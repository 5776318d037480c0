/*
 * Builds the line for a focus event. It overwrites chat.text with a fixed resource string and
 * colors both slots of the shared ChatSpannableHelper.whiteYellowColors array yellow. For noble
 * ids 2 and 3 it switches the name slot to the noble color, then renders author name plus text
 * through buildCompatText.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

public class TypeFocusHelper {

    protected SpannableStringBuilder buildFocusText(BaseChatText chat) {
        // The message's own text is discarded, so anything reading chat.text afterwards sees this
        // resource string.
        chat.text = AppEnvLite.getContext().getResources().getString(R.string.m3);
        String alias = "";
        if (chat.mAuthorBean != null) {
            String verifiedName = chat.mAuthorBean.getVerifiedName();
            alias = verifiedName;
        }
        // This is the shared static array itself, so these writes stay in place until the next
        // caller changes it.
        final int[] colors = ChatSpannableHelper.whiteYellowColors;
        colors[0] = AppEnvLite.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.chat_msg_yellow);
        colors[1] = AppEnvLite.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.chat_msg_yellow);
        int nobleColor = AppEnvLite.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.chat_msg_noble_color);
        if (chat.mAuthorBean != null && chat.mAuthorBean.noble != null && (Integer.parseInt(chat.mAuthorBean.noble.id) == 2 || Integer.parseInt(chat.mAuthorBean.noble.id) == 3)) {
            colors[0] = nobleColor;
        }
        return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chat.mAuthorBean, colors, alias, " " + chat.text);
    }

}
