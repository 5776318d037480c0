package com.bralefen.imchat.model;

import com.lidroid.xutils.BaseBean;

/**
 * The red packet rule of private chats: whether the gift panel offers red packets (show = 1).
 */
public class ImRedPacketRuleBean extends BaseBean {
    public int show;

    public boolean isShow() {
        return show == 1;
    }
}
