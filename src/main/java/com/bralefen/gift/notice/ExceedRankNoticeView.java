package com.bralefen.gift.notice;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Bar telling that a gifter took a rank (ExceedRankNotice, type 134), on the rank's background and
 * in its font colour.
 */
public class ExceedRankNoticeView extends SlideNoticeView {

    public ExceedRankNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPlay(Notice item) {
        return item instanceof ExceedRankNotice;
    }

    @Override
    protected void bind(Notice notice) {
        setNoticeText(notice.text);
        try {
            textView.setTextColor(TextUtils.isEmpty(notice.fontColor) ? 0xFFFFFFFF : Color.parseColor(notice.fontColor));
        } catch (IllegalArgumentException e) {
            textView.setTextColor(0xFFFFFFFF);
        }
        contentLayout.setBackgroundResource(((ExceedRankNotice) notice).backgroundRes);
    }
}
