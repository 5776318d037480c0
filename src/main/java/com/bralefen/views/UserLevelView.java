package com.bralefen.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The user's level badge ("Lv.12"). The colour climbs with the level in tiers of ten; an official
 * account shows its own badge, a VIP club member gets a gold frame and a mystery (hidden) user
 * shows no number.
 */
public class UserLevelView extends TextView {

    private static final int[] TIER_COLORS = {
            R.color.beans_level_1, R.color.beans_level_2, R.color.beans_level_3,
            R.color.beans_level_4, R.color.beans_level_5, R.color.beans_level_6
    };

    public UserLevelView(Context context) {
        this(context, null);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setSingleLine(true);
    }

    public void setLevel(int level) {
        setLevel(level, false, false, false);
    }

    public void setLevel(int level, boolean official) {
        setLevel(level, official, false, false);
    }

    public void setLevel(int level, boolean vipClub, boolean mystery) {
        setLevel(level, false, vipClub, mystery);
    }

    public void setOfficialLevel(int level, boolean official, boolean vipClub, boolean mystery) {
        setLevel(level, official, vipClub, mystery);
    }

    public void setLevelInfo(int level, boolean official, boolean vipClub, boolean mystery) {
        setLevel(level, official, vipClub, mystery);
    }

    public void setLevel(int level, boolean official, boolean vipClub, boolean mystery) {
        int colorRes;
        if (official) {
            setText(R.string.beans_level_official);
            colorRes = R.color.beans_level_official;
        } else {
            setText(mystery ? getResources().getString(R.string.beans_level_mystery)
                    : getResources().getString(R.string.beans_level, Math.max(level, 0)));
            colorRes = TIER_COLORS[Math.min(Math.max(level - 1, 0) / 10, TIER_COLORS.length - 1)];
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(colorRes));
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        if (vipClub) {
            background.setStroke((int) getResources().getDisplayMetrics().density, getResources().getColor(R.color.beans_gold));
        }
        setBackground(background);
    }
}
