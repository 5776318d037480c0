package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;
import com.bralefen.detail.gift.views.TitleView;

/**
 * The gift panel's category tabs: the gift tab strip, told which platform it serves and whether
 * the panel is full screen (there each category is one page), and able to retitle its last tab.
 */
public class GiftTabView extends GiftPagerSlidingTabStrip {

    private int platform;

    public GiftTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlatform(int platform, boolean fullScreen) {
        this.platform = platform;
        setCategoryPaged(fullScreen);
    }

    public int getPlatform() {
        return platform;
    }

    /** The last tab's text. */
    public void setTabTitle(String title) {
        View container = getChildCount() > 0 ? getChildAt(0) : null;
        if (!(container instanceof ViewGroup) || ((ViewGroup) container).getChildCount() == 0) {
            return;
        }
        ViewGroup tabs = (ViewGroup) container;
        View last = tabs.getChildAt(tabs.getChildCount() - 1);
        if (last instanceof TitleView) {
            ((TitleView) last).normalTitle.setText(title);
            ((TitleView) last).selectedTitle.setText(title);
        }
    }
}
