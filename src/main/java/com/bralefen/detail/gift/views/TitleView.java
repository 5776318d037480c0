package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab of the gift and backpack tab strips: the title twice, in the normal and the selected
 * colour, one over the other (the strips cross-fade them by alpha as the pager moves), and a small
 * dot that marks a category with news.
 */
public class TitleView extends FrameLayout {
    public final TextView normalTitle;
    public final TextView selectedTitle;
    public final View tipsView;

    public TitleView(Context context) {
        super(context);
        normalTitle = new TextView(context);
        normalTitle.setGravity(Gravity.CENTER);
        addView(normalTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        selectedTitle = new TextView(context);
        selectedTitle.setGravity(Gravity.CENTER);
        addView(selectedTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tipsView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        tipsView.setBackground(dot);
        int size = (int) (6 * context.getResources().getDisplayMetrics().density);
        addView(tipsView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        tipsView.setVisibility(GONE);
    }

    public void showTips(boolean show) {
        tipsView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTipsVisible(boolean visible) {
        showTips(visible);
    }
}
