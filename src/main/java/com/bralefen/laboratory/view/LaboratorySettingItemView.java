/*
 * Builds a vertical row: a horizontal line with a weighted title and a fixed-label rate button,
 * then a one-pixel divider indented by the row padding. bind sets the title and a click handler
 * that reports the setting's name and title to the listener. The divider shows by default, so
 * whoever builds the list calls setLastItem on the final row to hide it.
 */
package com.bralefen.laboratory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.laboratory.IEvaluateClickListener;
import com.bralefen.laboratory.info.LaboratoryMainInfo;
import com.bralefen.utils.DisplayUtils;

/**
 * One laboratory setting row: its title and a button to rate it, with a divider below unless it
 * is the last row.
 */
public class LaboratorySettingItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView rateButton;
    private final View divider;

    public LaboratorySettingItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 15 dp in pixels, used for the row padding and the divider's left margin so the divider
        // lines up with the title.
        int pad = DisplayUtils.dip2px(context, 15);
        row.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the title all the space the button leaves, so a long title
        // wraps instead of pushing the button off.
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rateButton = new TextView(context);
        rateButton.setTextColor(Color.rgb(0xff, 0x4a, 0x6e));
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rateButton.setText("评价");
        row.addView(rateButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        divider.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = pad;
        addView(divider, lp);
    }

    /** Shows the setting; its rate button opens the evaluation of this setting (type 1). */
    public void bind(final LaboratoryMainInfo.SettingsBean.ListBean item, final IEvaluateClickListener listener) {
        titleView.setText(item.getTitle());
        // The handler is replaced on each bind, and a null listener makes the button do nothing.
        rateButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEvaluate(item.getName(), item.getTitle(), 1);
            }
        });
    }

    public void setLastItem() {
        divider.setVisibility(GONE);
    }
}
