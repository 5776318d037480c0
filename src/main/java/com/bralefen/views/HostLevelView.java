/*
 * A single-line TextView with white text showing the level through a string resource. Each
 * setLevel builds a new rounded background tinted from a table of four tier colours; setCharmLevel
 * is the same call.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * An anchor's charm level badge; the colour climbs with the level in tiers of ten.
 */
public class HostLevelView extends TextView {

    private static final int[] TIER_COLORS = {
            R.color.beans_charm_1, R.color.beans_charm_2, R.color.beans_charm_3, R.color.beans_charm_4
    };

    public HostLevelView(Context context) {
        this(context, null);
    }

    public HostLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setSingleLine(true);
    }

    public void setLevel(int level) {
        // Negative levels are shown as 0.
        setText(getResources().getString(R.string.beans_charm_level, Math.max(level, 0)));
        GradientDrawable background = new GradientDrawable();
        // The tier is (level - 1) / 10, capped at the last entry. Levels up to 10 get the first
        // colour, 11 to 20 the second, 21 to 30 the third, and 31 or more the fourth.
        background.setColor(getResources().getColor(TIER_COLORS[Math.min(Math.max(level - 1, 0) / 10, TIER_COLORS.length - 1)]));
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setCharmLevel(int level) {
        setLevel(level);
    }
}
