/*
 * Landscape form of ChooseBeautyView that only supplies its own layout and reports landscape, so
 * that the effect panels are built for landscape; all other behavior is inherited.
 */
package com.bralefen.live.hd;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.baseui.R;

/**
 * 横屏美颜、滤镜选择界面
 */
public class ChooseBeautyLandView extends ChooseBeautyView {

    public ChooseBeautyLandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseBeautyLandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.choose_beauty_land_view;
    }

    @Override
    protected boolean isLandscape(){
        return true;
    }
}
