package com.bralefen.live.effect;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The content of one beauty tab: the beauty panel above the filter panel, drawn in one style
 * (dark over the camera preview, light on the landscape sidebar).
 */
public class EffectView extends LinearLayout {

    private final BeautyView beautyView;
    private final FilterView filterView;
    private final int style;

    public EffectView(Context context, int style) {
        super(context);
        this.style = style;
        setOrientation(VERTICAL);
        beautyView = new BeautyView(context);
        filterView = new FilterView(context);
        addView(beautyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(filterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public BeautyView getBeautyView() {
        return beautyView;
    }

    public FilterView getFilterView() {
        return filterView;
    }

    public int getStyle() {
        return style;
    }
}
