package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The server's answer to a party room's own (uploaded) background: the background as it now
 * stands, which the room's settings show as picked.
 */
public class CustomBackgroundResultBean extends BaseBean {

    private PRoomBackgroundBean background;

    public PRoomBackgroundBean getBackground() {
        return background;
    }
}
