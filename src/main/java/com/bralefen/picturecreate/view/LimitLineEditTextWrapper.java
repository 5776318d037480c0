/*
 * After inflation, lines up a left icon with the hint text of a LimitLineEditText inside this
 * layout. On the first touch of the field it hides both the icon and the hint. Nothing is changed
 * unless both views are found among the inflated children.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.qihoo.qchatkit.R;

public class LimitLineEditTextWrapper extends LinearLayout {

    public LimitLineEditTextWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LimitLineEditTextWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final ImageView icon = (ImageView) LimitLineEditTextWrapper.this.findViewById(R.id.left_icon);
        final LimitLineEditText editText = (LimitLineEditText) LimitLineEditTextWrapper.this.findViewById(com.ixvavan.kuaiya.R.id.af4);
        if (null != icon && null != editText) {
            Paint.FontMetrics fontMetrics = editText.getPaint().getFontMetrics();
            LayoutParams params = (LayoutParams) icon.getLayoutParams();
            Rect rect = new Rect();
            String hint = editText.getHint().toString();
            editText.getPaint().getTextBounds(hint, 0, hint.length(), rect);
            // Both values are measured from the baseline, so this is the gap from the font's top
            // line to the top of the hint glyphs. For example, a top of -40 and a bounds top of
            // -30 give a 10 px margin, and the icon takes the glyphs' height.
            params.topMargin = (int) (rect.top - fontMetrics.top);
            params.height = rect.height();
            icon.setLayoutParams(params);

            // The listener removes itself, so it runs only once. Returning false lets the edit
            // text still handle the same touch, for example to take focus.
            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    icon.setVisibility(GONE);
                    editText.setHint("");
                    editText.setOnTouchListener(null);
                    return false;
                }
            });
        }
    }
}
