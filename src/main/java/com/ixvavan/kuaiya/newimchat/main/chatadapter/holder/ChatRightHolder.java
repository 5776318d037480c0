package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.bean.AuchorBean;

/**
 * Right-side base holder: the avatar comes from updateAuchor, and setAuchorBean is deliberately a
 * no-op so only updateAuchor changes it.
 */
class ChatRightHolder extends ChatHolder {

    public ChatRightHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
    }

    @Override
    public void updateAuchor(AuchorBean auchor) {
        auchorBean = auchor;
    }

    @Override
    public void setAuchorBean(AuchorBean auchorBean) {
    }
}
