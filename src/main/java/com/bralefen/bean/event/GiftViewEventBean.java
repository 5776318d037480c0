package com.bralefen.bean.event;

/**
 * Asks the live room to open its gift panel on the given gift type (tab).
 */
public class GiftViewEventBean {

    public int type;

    public GiftViewEventBean(int type) {
        this.type = type;
    }
}
