/*
 * Keeps a name text and a level view side by side by shrinking the name when both do not fit in
 * the offered width. After inflation it looks up the two children once. Each measure pass first
 * lets LinearLayout measure normally. Then, if name plus level plus a 3dp gap plus right padding
 * reach the width, it re-measures only the name at an exact width that leaves room for the level
 * view and a 5dp margin.
 */
package com.bralefen.me.fieldcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class AdjustFiledContorlAdd extends LinearLayout {

    private TextView nameView;
    private View levelView;

    public AdjustFiledContorlAdd(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure reads both fields without null checks, so the inflated layout must contain
        // both ids.
        nameView = findViewById(R.id.eaw);
        levelView = findViewById(R.id.ams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int nameViewWidth = nameView.getMeasuredWidth();
        int levelViewWidth = levelView.getMeasuredWidth();
        // Example at density 2 with width 300px, padding 10, level 60 and name 240: 240+60+6+10 =
        // 316 >= 300, so the name is forced to 300-10-60-10 = 220px.
        if (nameViewWidth + levelViewWidth + DisplayUtils.dip2px( 3f) + getPaddingRight() >= width) {
            int newWidth = width - getPaddingRight() - levelViewWidth - DisplayUtils.dip2px(5f);
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            nameView.measure(newWidthMeasureSpec, heightMeasureSpec);
        }
    }

    public AdjustFiledContorlAdd(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
