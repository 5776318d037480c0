package com.bralefen.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The server's judgement after a live ends: whether the anchor may be guided on, and to which page.
 */
public class AfterLiveJugementBean extends BaseBean {
    public boolean can_be_guided;
    public String guide_url;

    public boolean getCan_be_guided() {
        return can_be_guided;
    }

    public String getGuide_url() {
        return guide_url;
    }
}
