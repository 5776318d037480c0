package com.bralefen.share;

import com.lidroid.xutils.BaseBean;

/**
 * The server's share text for a resource (other/shareContent): a template with {nickname}, {title},
 * {origin_nickname} and {song} placeholders.
 */
public class ShareContentBean extends BaseBean {

    public String content;

    @Override
    public String toString() {
        return "ShareContentBean{content='" + content + "', errno=" + errno + '}';
    }
}
