package com.bralefen.profile.works;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "living now" badge on a profile or chat header: a red dot and a short text. Its owner shows
 * it while the user is live and opens the room on a tap.
 */
public class PersonalLivingView extends LinearLayout {

    private final TextView textView;

    public PersonalLivingView(Context context) {
        this(context, null);
    }

    public PersonalLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#FFFF4D6A"));
        android.view.View dotView = new android.view.View(context);
        dotView.setBackground(dot);
        int dotSize = (int) (6 * density);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.rightMargin = (int) (4 * density);
        addView(dotView, dotParams);
        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#FFFF4D6A"));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLivingText(CharSequence text) {
        textView.setText(text);
    }
}
