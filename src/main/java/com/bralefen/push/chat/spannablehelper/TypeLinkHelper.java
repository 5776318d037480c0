/*
 * Renders link messages of types 55 and 103, or 57 and 58, each pair with its own fixed text. As
 * author it picks guest, then author, whichever is present and has a uid different from the one
 * keyed by mRelateId. That choice is written into chat.mAuthorBean, and the name plus text are
 * built with the shared yellow colors. If neither party qualifies, or the type is different, it
 * returns null.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class TypeLinkHelper {

    protected SpannableStringBuilder buildLinkText(ChatLink chat) {
        if (chat.type == 55 || chat.type == 103) {
            // chat.text is replaced even when no party qualifies and null is returned.
            chat.text = StringUtils.getString(R.string.mj);
            // E.g. relate uid 5 with guest uid 5 and author uid 8 skips the guest and renders the
            // author.
            if (chat.guest != null && !TextUtils.equals(ChatJsonUtils.getUidByKey(chat.mRelateId), chat.guest.getUid())) {
                chat.mAuthorBean = chat.guest;
                return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chat.mAuthorBean, ChatSpannableHelper.yellowColors, chat.mAuthorBean.getVerifiedName(), " " + chat.text);
            } else if (chat.author != null && !TextUtils.equals(ChatJsonUtils.getUidByKey(chat.mRelateId), chat.author.getUid())) {
                chat.mAuthorBean = chat.author;
                return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chat.mAuthorBean, ChatSpannableHelper.yellowColors, chat.mAuthorBean.getVerifiedName(), " " + chat.text);
            }
        } else if (chat.type == 57 || chat.type == 58) {
            chat.text = StringUtils.getString(R.string.mi);
            if (chat.guest != null && !TextUtils.equals(ChatJsonUtils.getUidByKey(chat.mRelateId), chat.guest.getUid())) {
                chat.mAuthorBean = chat.guest;
                return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chat.mAuthorBean, ChatSpannableHelper.yellowColors, chat.mAuthorBean.getVerifiedName(), " " + chat.text);
            } else if (chat.author != null && !TextUtils.equals(ChatJsonUtils.getUidByKey(chat.mRelateId), chat.author.getUid())) {
                chat.mAuthorBean = chat.author;
                return ChatSpannableHelper.ChatTextSpannableCompat.buildCompatText(chat.mAuthorBean, ChatSpannableHelper.yellowColors, chat.mAuthorBean.getVerifiedName(), " " + chat.text);
            }
        }

        return null;
    }

}
