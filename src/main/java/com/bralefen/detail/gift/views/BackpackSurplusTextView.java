/*
 * Text label that always centres its text and draws any non-empty text 1dp higher than normal. It
 * also widens itself by 4dp when the text has two or more characters.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.utils.DisplayUtils;

public class BackpackSurplusTextView extends AppCompatTextView {
    public BackpackSurplusTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackSurplusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gravity is set again on every draw, so centring holds whatever gravity the layout or
        // caller sets.
        setGravity(Gravity.CENTER);
        if(TextUtils.isEmpty(getText())){
            super.onDraw(canvas);
        }else{
            // shift the text up by 1dp
            canvas.translate(0, - DisplayUtils.dip2px(getContext(), 1));
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // It first measures normally, then re-measures at an exact width 4dp wider when the text
        // has at least 2 characters. For example, 30px at density 2 becomes 38px. Empty or
        // one-character text keeps the normal measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = getText();
        if(TextUtils.isEmpty(text)){
            return;
        }
        if(text.length() < 2){
            return;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() + DisplayUtils.dp2px(4f), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
