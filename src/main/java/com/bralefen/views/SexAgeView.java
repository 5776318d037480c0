/*
 * Turns a gender code and an age into a short label on a rounded coloured background. The three
 * setters named for gender and age all lead to setGenderAge, and the four size setters lead to
 * setSize, which sets the text size in dp.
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
 * The gender and age badge of a user: "♀ 22" on pink, "♂ 22" on blue; the age is left out when
 * unknown (0 or less) and the badge hides when the gender is neither "M" nor "F" and no age is known.
 */
public class SexAgeView extends TextView {

    public SexAgeView(Context context) {
        this(context, null);
    }

    public SexAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setSingleLine(true);
    }

    public void setGenderAge(String gender, int age) {
        // Case is ignored, so "f" and "m" count too; any other value, null included, gives no
        // symbol.
        boolean female = "F".equalsIgnoreCase(gender);
        boolean male = "M".equalsIgnoreCase(gender);
        StringBuilder text = new StringBuilder();
        if (female) {
            text.append('\u2640');
        } else if (male) {
            text.append('\u2642');
        }
        // For example, ("F", 22) gives "♀ 22", (null, 22) gives "22" and ("M", 0) gives "♂".
        if (age > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(age);
        }
        setText(text);
        // With neither part present there is nothing to show, so the view leaves the layout.
        setVisibility(text.length() == 0 ? GONE : VISIBLE);
        GradientDrawable background = new GradientDrawable();
        // A new drawable is made on each call, with a neutral colour when the gender is neither
        // code.
        background.setColor(getResources().getColor(female ? R.color.beans_female : male ? R.color.beans_male : R.color.beans_state_text));
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setSexAge(String gender, int age) {
        setGenderAge(gender, age);
    }

    public void setSexAndAge(String gender, int age) {
        setGenderAge(gender, age);
    }

    /** Text size in dp. */
    public void setSize(int dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setSizeDp(int dp) {
        setSize(dp);
    }

    public void setTextSizeDp(int dp) {
        setSize(dp);
    }

    public void setAgeTextSize(int dp) {
        setSize(dp);
    }
}
