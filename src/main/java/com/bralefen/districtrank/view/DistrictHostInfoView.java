package com.bralefen.districtrank.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header of a district rank card: the anchor's name, their score and the rank line, one
 * under the other, drawn on a light card so it can be captured as a picture.
 */
public class DistrictHostInfoView extends LinearLayout {
    private final TextView nameView;
    private final TextView scoreView;
    private final TextView rankView;

    public DistrictHostInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        nameView = addText(16, 0xFF222222);
        scoreView = addText(13, 0xFFFF4F7B);
        rankView = addText(13, 0xFF666666);
    }

    private TextView addText(int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void bindData(String nickname, String score, String rankText) {
        nameView.setText(nickname);
        scoreView.setText(score);
        rankView.setText(rankText);
    }
}
