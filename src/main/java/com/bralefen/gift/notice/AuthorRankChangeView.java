package com.bralefen.gift.notice;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bar telling that the anchor's gift ranking changed (type 80). rankNotice is the notice shown,
 * whose sender the room opens when the bar is tapped.
 */
public class AuthorRankChangeView extends SlideNoticeView {

    public Notice rankNotice;

    public AuthorRankChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPlay(Notice item) {
        return item.type == 80;
    }

    @Override
    protected void bind(Notice notice) {
        rankNotice = notice;
        setNoticeText(notice.text);
    }
}
