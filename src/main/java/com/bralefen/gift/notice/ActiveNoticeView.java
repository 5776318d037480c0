package com.bralefen.gift.notice;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar of an activity notice (types 123 and 131, and their directed forms 256 and 257) in its font
 * colour; a notice with a jump url opens it through the click listener when tapped.
 */
public class ActiveNoticeView extends SlideNoticeView {

    public interface ActiveNoticeClickListener {
        void onNoticeClick(String url);
    }

    private ActiveNoticeClickListener noticeClickListener;

    public ActiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoticeClickListener(ActiveNoticeClickListener listener) {
        this.noticeClickListener = listener;
    }

    @Override
    public boolean canPlay(Notice item) {
        return item.type == 123 || item.type == 131 || item.type == 256 || item.type == 257;
    }

    @Override
    protected void bind(final Notice notice) {
        setNoticeText(notice.text);
        int color = 0xFFFFFFFF;
        if (!TextUtils.isEmpty(notice.fontColor)) {
            try {
                color = Color.parseColor(notice.fontColor);
            } catch (IllegalArgumentException e) {
                // not a colour: stays white
            }
        }
        textView.setTextColor(color);
        if (TextUtils.isEmpty(notice.jumpUrl)) {
            contentLayout.setOnClickListener(null);
            return;
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noticeClickListener != null) {
                    noticeClickListener.onNoticeClick(notice.jumpUrl);
                }
            }
        });
    }
}
