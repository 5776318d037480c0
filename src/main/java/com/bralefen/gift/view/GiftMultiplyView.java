package com.bralefen.gift.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The combo counter of a gift banner: "x" and the number, the "x" drawn with the multiply span when
 * one is set (smaller). A number below 1 shows nothing.
 */
public class GiftMultiplyView extends AppCompatTextView {

    private Object multiplySpan;

    public GiftMultiplyView(Context context) {
        super(context);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The span the "x" is drawn with (e.g. a RelativeSizeSpan). */
    public void setMultiplySpan(Object span) {
        this.multiplySpan = span;
    }

    public void setMultiple(int number) {
        showNumber(number);
    }

    /** The number of a gift of the given subtype; every subtype counts the same way. */
    public void setNumber(int number, int subtype) {
        showNumber(number);
    }

    public void showNumber(int number) {
        if (number < 1) {
            setText("");
            return;
        }
        SpannableString text = new SpannableString("x" + number);
        if (multiplySpan != null) {
            text.setSpan(multiplySpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
