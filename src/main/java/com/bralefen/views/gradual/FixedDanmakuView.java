package com.bralefen.views.gradual;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the video where chat lines fly across as danmaku, in fixed lanes from the top
 * (DanmakuManager puts the lines in and moves them).
 */
public class FixedDanmakuView extends FrameLayout {

    public FixedDanmakuView(Context context) {
        super(context);
    }

    public FixedDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
