package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A cell of the backpack panel: it keeps its icon's x in the window (updated on layout) for the
 * flying-gift animation.
 */
public abstract class BaseBackpackItemView extends RelativeLayout {

    private final int[] location = new int[2];
    protected int locationX;

    public BaseBackpackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract SimpleDraweeView getIconView();

    public int getLocationX() {
        return locationX;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        SimpleDraweeView icon = getIconView();
        if (icon != null) {
            icon.getLocationInWindow(location);
            locationX = location[0];
        }
    }
}
