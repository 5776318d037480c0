/*
 * Keeps a name text and a level view side by side by shrinking the name when both do not fit in
 * the offered width. The name view is found by a local id and the level view by an id from another
 * library's resources, once, after inflation. After the normal LinearLayout measure, if name plus
 * level plus a 5dp gap plus right padding reach the width, only the name is re-measured at an
 * exact width that leaves the level view and a 10dp margin.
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

public class AdjustLinearLayout extends LinearLayout{

    private TextView nameView;
    private View levelView;

    public AdjustLinearLayout(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.eaw);
        // onMeasure reads both fields without null checks, so the inflated layout must contain
        // both ids.
        levelView = findViewById(com.qihoo.qchatkit.R.id.user_level_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int nameViewWidth = nameView.getMeasuredWidth();
        int levelViewWidth = levelView.getMeasuredWidth();
        // Example at density 2 with width 400px, padding 20, level 80 and name 300: 300+80+10+20 =
        // 410 >= 400, so the name is forced to 400-20-80-20 = 280px.
        if (nameViewWidth + levelViewWidth + DisplayUtils.dip2px(5f) + getPaddingRight() >= width) {
            int newWidth = width - getPaddingRight() - levelViewWidth - DisplayUtils.dip2px(10f);
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            nameView.measure(newWidthMeasureSpec, heightMeasureSpec);
        }
    }

    public AdjustLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
