package com.bralefen.gift.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Bar of a world gift (type 68): the gift's world message, or the plain text when it has none.
 * giftNotice is the notice shown, whose room the bar's click leads to.
 */
public class WorldGiftMessageView extends SlideNoticeView {

    public Notice giftNotice;

    public WorldGiftMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPlay(Notice item) {
        return item.type == 68 && !item.isRedPackage;
    }

    @Override
    protected void bind(Notice notice) {
        giftNotice = notice;
        setNoticeText(TextUtils.isEmpty(notice.worldMessage) ? notice.text : notice.worldMessage);
    }

    /** Same as updateLayoutForOrientation: the longer screen side when full width. */
    public void updateLayoutSize(boolean isFullWidth) {
        updateLayoutForOrientation(isFullWidth);
    }
}
