/*
 * A sidebar variant of LiveAudienceView that supplies its own layout and stretches both itself and
 * its root child to the full screen width.
 */
package com.bralefen.live.audience.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.utils.DisplayUtils;

public class LiveAudienceSidebarView extends LiveAudienceView{
    public LiveAudienceSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pendingRefresh = true;
    }

    @Override
    protected void initView() {
        super.initView();
        // -2 is WRAP_CONTENT, so the height follows the content while the width is pinned to the
        // screen.
        setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), -2));
        findViewById(com.qihoo.qchatkit.R.id.rl_root).getLayoutParams().width = DisplayUtils.getScreenWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected int getLayoutId() {
        return com.ixvavan.kuaiya.R.layout.a5n;
    }
}
