/*
 * Title bar view that inflates its own layout and shows a single text. Every constructor runs
 * initView, so setTitle can be called after any of them.
 */
package com.bralefen.nearby.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.nearby.live.R;

/**
 * 该类表示：
 * 动态更新标题栏。
 */
public class NearbyDynamicTitleView extends RelativeLayout {

    private TextView titleText;

    public NearbyDynamicTitleView(Context context) {
        super(context);
        initView(context);
    }

    public NearbyDynamicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NearbyDynamicTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Passing true attaches the inflated layout to this view, so findViewById on the next line
        // can find title_text.
        LayoutInflater.from(context).inflate(R.layout.nearby_dynamic_title_view, this, true);
        titleText = findViewById(R.id.title_text);
    }

    public void setTitle(String title) {
        // Requires the inflated layout to contain title_text; otherwise titleText is null here.
        titleText.setText(title);
    }
}
