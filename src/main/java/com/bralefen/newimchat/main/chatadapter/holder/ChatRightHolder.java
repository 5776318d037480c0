package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.bean.AuchorBean;

/**
 * Right-side base holder: the avatar comes from updateAuthor, and bindAuthor is deliberately a
 * no-op so only updateAuthor changes it.
 */
class ChatRightHolder extends ChatHolder {

    public ChatRightHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
    }

    @Override
    public void updateAuthor(AuchorBean auchor) {
        author = auchor;
    }

    @Override
    public void bindAuthor(AuchorBean auchorBean) {
    }
}
