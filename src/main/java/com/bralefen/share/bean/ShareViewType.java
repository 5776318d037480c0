/*
 * Describes one share option: a title, a type code, a sort position and whether it is enabled,
 * plus drawable ids for the option icons. The three-argument constructor leaves enabled at its
 * initial true, while the four-argument constructor and setEnabled set it explicitly.
 */
package com.bralefen.share.bean;

import com.bralefen.baseui.R;

public class ShareViewType {
    public String title;
    public int type;
    public int sortOrder;
    public boolean enabled=true;

    public ShareViewType(String title, int type, int sortOrder, boolean enabled) {
        this.title = title;
        this.type = type;
        this.sortOrder = sortOrder;
        this.enabled = enabled;
    }

    public ShareViewType(String title, int type, int sortOrder) {
        this.title = title;
        this.type = type;
        this.sortOrder = sortOrder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Drawable resource ids taken from the baseui module's R class; the ICON_ constants below
     * reuse these values rather than holding their own.
     */
    public static final int shareIconE0 = R.drawable.e0;
    public static final int shareIconF0 = R.drawable.f0;
    public static final int shareIconG0 = R.drawable.g0;
    public static final int shareIconH0 = R.drawable.h0;
    public static final int shareIconI0 = R.drawable.i0;
    public static final int shareIconJ0 = R.drawable.j0;
    public static final int shareIconK0 = R.drawable.k0;
    public static final int shareIconL0 = R.drawable.l0;
    public static final int shareIconM0 = R.drawable.m0;
    public static final int shareIconN0 = R.drawable.n0;
    public static final int shareIconO0 = R.drawable.o0;

    public static final int shareIconD = R.drawable.D;

    /** The channel icons by name (the placeholder colours of e0..m0 tell the channels apart). */
    public static final int ICON_WEIXIN = shareIconE0;
    public static final int ICON_WEIXIN_CIRCLE = shareIconF0;
    public static final int ICON_WEIBO = shareIconG0;
    public static final int ICON_QQ = shareIconH0;
    public static final int ICON_QZONE = shareIconI0;
    public static final int ICON_MY_FEED = shareIconJ0;
    public static final int ICON_HJ_IM = shareIconK0;
    public static final int ICON_COPY_LINK = shareIconL0;
    public static final int ICON_DOWNLOAD = shareIconM0;
    /**
     * These three are aliases: each holds the same id as the constant it is assigned from, so for
     * example ICON_SAVE equals ICON_DOWNLOAD and both show the m0 drawable.
     */
    public static final int ICON_MOMENTS = ICON_WEIXIN_CIRCLE;
    public static final int ICON_DYNAMIC = ICON_MY_FEED;
    public static final int ICON_SAVE = ICON_DOWNLOAD;
}
