package com.bralefen.live.hd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * One choice of an effect row (a magic light, a filter): its icon over its name. The chosen one is
 * lit (full opacity, coloured name); in landscape (compact) the name is smaller.
 */
public class FilterItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;

    public FilterItemView(Context context) {
        this(context, null);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        int size = DisplayUtils.dpToPx(40);
        addView(iconView, new LayoutParams(size, size));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setCompact(false);
        highlight(false);
    }

    public void bind(int iconRes, String label) {
        iconView.setImageResource(iconRes);
        labelView.setText(label);
    }

    public void highlight(boolean on) {
        iconView.setAlpha(on ? 1f : 0.6f);
        labelView.setTextColor(on ? Color.parseColor("#FFFF4D6A") : Color.WHITE);
    }

    public void setCompact(boolean compact) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 10 : 12);
    }
}
